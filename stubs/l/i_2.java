// Stands in for the chart library the views were written against: the base of the chart data.
package l;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart's data sets. Its x and y ranges span the entries of every set as of the last w(), and
 * are all 0 while there are no entries.
 */
public abstract class i_2 {
    private final List<EntrySet> sets = new ArrayList<EntrySet>();
    private float xMin, xMax, yMin, yMax;

    protected i_2(List<? extends p.c_2> sets) {
        for (p.c_2 set : sets) {
            this.sets.add((EntrySet) set);
        }
        w();
    }

    public int i() {
        return sets.size();
    }

    /** The data set at index, or null out of range. */
    public EntrySet h(int index) {
        return 0 <= index && index < sets.size() ? sets.get(index) : null;
    }

    public void a(EntrySet set) {
        sets.add(set);
    }

    /** Adds the entry to the data set at index, in x order. */
    public void b(k_2 entry, int index) {
        sets.get(index).add(entry);
    }

    /** Recomputes every set's ranges and the ranges over all of them. */
    public void w() {
        boolean any = false;
        for (EntrySet set : sets) {
            set.o0();
            if (set.W() == 0) {
                continue;
            }
            xMin = any ? Math.min(xMin, set.xMin) : set.xMin;
            xMax = any ? Math.max(xMax, set.xMax) : set.xMax;
            yMin = any ? Math.min(yMin, set.yMin) : set.yMin;
            yMax = any ? Math.max(yMax, set.yMax) : set.yMax;
            any = true;
        }
        if (!any) {
            xMin = xMax = yMin = yMax = 0;
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
