// Stands in for the chart library the views were written against: a line data set's interface.
package p;

public interface d_2 extends c_2 {}
