/*
 * Stands in for the chart library the views were written against: a part that can be switched off.
 */
package k;

/**
 * A part of a chart that can be switched off. The axes and the legend build on it, and a chart's
 * description is one.
 */
public class Part {
    private boolean enabled = true;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
