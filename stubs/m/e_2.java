// Stands in for the chart library the views were written against: a label formatter.
package m;

/** Turns axis values and entry values into label text. */
public class e_2 {
    /** An axis label; by default the value label. */
    public String a(float value, k.a_2 axis) {
        return d(value);
    }

    /** A value label; by default the plain number. */
    public String d(float value) {
        return String.valueOf(value);
    }
}
