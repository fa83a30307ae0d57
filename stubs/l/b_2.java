// Stands in for the chart library the views were written against: a bar data set.
package l;

import java.util.List;

public class b_2 extends EntrySet implements p.a_2 {
    public b_2(List<c_2> entries, String label) {
        super(entries, label);
    }
}
