// Stands in for the chart library the views were written against: the x axis.
package k;

public class g_2 extends k.a_2 {
    /** Where the x labels go. */
    public enum a_2 { BOTTOM }

    /** The labels are always drawn below the plot, the one position there is. */
    public void M(a_2 position) {}
}
