// Stands in for the chart library the views were written against: line chart data.
package l;

import java.util.ArrayList;
import java.util.List;

public class l_2 extends i_2 {
    public l_2() {
        super(new ArrayList<p.d_2>());
    }

    public l_2(List<p.d_2> sets) {
        super(sets);
    }
}
