// Stands in for the chart library the views were written against: a line data set.
package l;

import java.util.List;

/** A data set drawn as a line, with a circle marking each entry unless I0(false). */
public class m_2 extends EntrySet implements p.d_2 {
    private float lineWidth = 1.0f;
    private int circleColor = u.a_2.a();
    private float circleRadius = 3.0f;
    private boolean drawCircles = true;

    public m_2(List<k_2> entries, String label) {
        super(entries, label);
    }

    /** Line width in dp. */
    public void E0(float width) {
        lineWidth = width;
    }

    public void G0(int color) {
        circleColor = color;
    }

    /** Circle radius in dp. */
    public void H0(float radius) {
        circleRadius = radius;
    }

    public void I0(boolean draw) {
        drawCircles = draw;
    }

    // Settings the plain drawing has no use for; they are accepted and ignored.
    public void D0(boolean b) {}
    public void J0(m.d_2 formatter) {}

    public float getLineWidth() {
        return lineWidth;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public boolean isDrawCircles() {
        return drawCircles;
    }
}
