/*
 * Shared setup for the chart tests: each test starts AppActivity and keeps the first child of the
 * content view as the layout that chart views are added to. The helpers fetch the newest chart
 * view, tap a view after flushing pending work on the main looper, and check a chart's margins,
 * size, visibility, background and layer type.
 */
package jp.co.dorsazo.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app, whose AppActivity sets the chart helpers up on its renderer layout. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChartTestBase {
    ViewGroup layout;

    @Before
    public void startApp() {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The first child of the activity's content frame is the layout that the chart helpers add
        // to.
        layout = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The view that the last createChartView added. */
    <T extends View> T lastChart(Class<T> type) {
        // New charts are appended, so the last child is the one created most recently; a different
        // class makes cast throw.
        return type.cast(layout.getChildAt(layout.getChildCount() - 1));
    }

    /** Lays the charts out, taps v at x and returns the last message logged under tag. */
    static String tap(View v, float x, String tag) {
        // Idling the main looper first lets queued layout finish, so the tap lands on a measured
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        // A down and an up at the same x, with y at 50, make a single tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Only the newest message is returned; if nothing was logged under the tag, the get
        // throws.
        return logs.get(logs.size() - 1).msg;
    }

    /** Checks setVisible(false), setChartViewRect(1, 2, 300, 200) and setBackgroundTransparent. */
    static void assertHiddenPlacedTransparent(View v) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        assertArrayEquals(new int[] {1, 2, 300, 200},
                new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals(View.GONE, v.getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) v.getBackground()).getColor());
        // The software layer type is checked as well, alongside the three calls listed above.
        assertEquals(View.LAYER_TYPE_SOFTWARE, v.getLayerType());
    }
}
