// Stands in for the chart library the views were written against: a bar data set's interface.
package p;

public interface a_2 extends c_2 {}
