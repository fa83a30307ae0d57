// Stands in for the chart library the views were written against: a data set's interface.
package p;

public interface c_2 {
    /** The number of entries. */
    int W();

    /** Removes the entry at index. */
    void T(int index);

    /** Removes every entry. */
    void clear();
}
