// Stands in for the chart library the views were written against: a highlight.
package n;

/** A selection: the selected entry's x and y, and the index of its data set. */
public class c_2 {
    public final float x;
    public final float y;
    public final int dataSetIndex;

    public c_2(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
