// Stands in for the chart library the views were written against: a bar entry.
package l;

public class c_2 extends k_2 {
    public c_2(float x, float y) {
        super(x, y);
    }
}
