// Stands in for the chart library the views were written against: an entry.
package l;

public class k_2 {
    private final float x;
    private final float y;

    public k_2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float g() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "x: " + x + ", y: " + y;
    }
}
