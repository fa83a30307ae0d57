// Stands in for the chart library the views were written against: an axis.
package k;

/** An axis: an optional fixed range, an axis line, grid lines and a label formatter. */
public class a_2 extends Part {
    /** The fixed range; NaN while the data decides it. */
    private float max = Float.NaN;
    private float min = Float.NaN;
    private boolean drawLine = true;
    private boolean drawGrid = true;
    private m.e_2 formatter = new m.e_2();

    public void C(float max) {
        this.max = max;
    }

    public void D(float min) {
        this.min = min;
    }

    public void E(boolean draw) {
        drawLine = draw;
    }

    public void F(boolean draw) {
        drawGrid = draw;
    }

    public void I(m.e_2 formatter) {
        this.formatter = formatter;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public boolean isDrawLine() {
        return drawLine;
    }

    public boolean isDrawGrid() {
        return drawGrid;
    }

    public m.e_2 getFormatter() {
        return formatter;
    }
}
