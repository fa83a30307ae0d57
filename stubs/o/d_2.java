// Stands in for the chart library the views were written against: what a line chart view is.
package o;

public interface d_2 {}
