// Stands in for the chart library the views were written against: the selection listener.
package r;

public interface d_2 {
    void onValueSelected(l.k_2 entry, n.c_2 highlight);

    void onNothingSelected();
}
