// Stands in for the chart library the views were written against: bar chart data.
package l;

import java.util.List;

public class a_2 extends i_2 {
    public a_2(List<p.a_2> sets) {
        super(sets);
    }
}
