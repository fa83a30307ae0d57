// Stands in for the chart library the views were written against: a part that can be switched
// off, as the axes, the legend and the description are.
package k;

public class Part {
    private boolean enabled = true;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
