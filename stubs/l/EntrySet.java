// Stands in for the chart library the views were written against: the base of the data sets.
package l;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries and the style they are drawn in. */
public abstract class EntrySet implements p.c_2 {
    private final List<k_2> entries = new ArrayList<k_2>();
    private final String label;
    private int color = u.a_2.a();
    private boolean drawValues = true;
    private m.e_2 formatter = new m.e_2();
    /** The ranges as of the last o0(); i_2 reads them. */
    float xMin, xMax, yMin, yMax;

    /** A null list gives an empty set. */
    protected EntrySet(List<? extends k_2> entries, String label) {
        this.label = label;
        B0(entries);
        o0();
    }

    public int W() {
        return entries.size();
    }

    public k_2 d0(int index) {
        return entries.get(index);
    }

    public void T(int index) {
        entries.remove(index);
    }

    public void clear() {
        entries.clear();
    }

    /** Replaces the entries with a copy of the given ones; null leaves none. */
    public void B0(List<? extends k_2> entries) {
        this.entries.clear();
        if (entries != null) {
            this.entries.addAll(entries);
        }
    }

    /** Adds an entry after every entry at the same or a lower x, keeping them in x order. */
    void add(k_2 entry) {
        int i = entries.size();
        while (0 < i && entry.g() < entries.get(i - 1).g()) {
            i--;
        }
        entries.add(i, entry);
    }

    /** Recomputes the x and y ranges from the entries, all 0 while there are none. */
    public void o0() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (k_2 e : entries) {
            xMin = Math.min(xMin, e.g());
            xMax = Math.max(xMax, e.g());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (entries.isEmpty()) {
            xMin = xMax = yMin = yMax = 0;
        }
    }

    public void q0(int color) {
        this.color = color;
    }

    /** Whether the entries' values are drawn as labels. */
    public void s0(boolean draw) {
        drawValues = draw;
    }

    public void F(m.e_2 formatter) {
        this.formatter = formatter;
    }

    // Style settings the plain drawing has no use for; they are accepted and ignored.
    public void r0(boolean b) {}
    public void t0(float v) {}
    public void u0(float v) {}
    public void v0(float v) {}

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public m.e_2 getValueFormatter() {
        return formatter;
    }
}
