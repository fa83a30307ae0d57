/*
 * Stands in for the chart library the views were written against: a line chart's interface.
 */
package o;

/**
 * A chart that draws line data; the line chart view is one.
 */
public interface d_2 {
}
