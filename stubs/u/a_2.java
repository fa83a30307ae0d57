// Stands in for the chart library the views were written against: its colours.
package u;

import android.graphics.Color;

public final class a_2 {
    /** The default series colour. */
    public static int a() {
        return Color.rgb(60, 110, 180);
    }
}
