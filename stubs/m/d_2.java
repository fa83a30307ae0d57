// Stands in for the chart library the views were written against: a y position for a line data
// set on a chart.
package m;

public interface d_2 {
    float a(p.d_2 dataSet, o.d_2 chart);
}
