/*
 * Robolectric starts the activity with Bluetooth on. The test then checks three things: charts
 * made through the helpers join the activity's content layout in the order they were created, the
 * module setup answers for location and BLE, and the Bluetooth and location permissions are
 * requested.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

import jp.co.dorsazo.kewpower.BLE;
import jp.co.dorsazo.kewpower.NativeInterface;
import jp.co.dorsazo.lib.HarmonicsChartView;
import jp.co.dorsazo.lib.HarmonicsChartViewHelper;
import jp.co.dorsazo.lib.SimpleTrendChartView;
import jp.co.dorsazo.lib.SimpleTrendChartViewHelper;
import jp.co.dorsazo.lib.WaveChartView;
import jp.co.dorsazo.lib.WaveChartViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start job; `mvn -B test -Dtest=AppActivityTest` is also how the app is started here. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startLaysOutRendererJoinsHelpersAndRequestsPermissions() {
        // The adapter is enabled before the activity is set up, which lets BLE.isEnable() report
        // true.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The charts are expected as children of the first child of the content view, a
        // FrameLayout.
        FrameLayout layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        HarmonicsChartViewHelper.createChartView();
        SimpleTrendChartViewHelper.createChartView();
        WaveChartViewHelper.createChartView();
        // Work the helpers queued on the main looper is run here, before the layout's children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof HarmonicsChartView);
        assertTrue(layout.getChildAt(1) instanceof SimpleTrendChartView);
        assertTrue(layout.getChildAt(2) instanceof WaveChartView);
        // initModule ran: the location tracker answers and BLE wraps the adapter.
        assertEquals("-,-", NativeInterface.getCurrentLocation());
        assertTrue(BLE.isEnable());
        // Only the most recent permission request is inspected, so all three permissions must be
        // asked for in that one request.
        List<String> requested = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(requested.containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)));
        System.out.println("AppActivity started: renderer layout is up, "
                + layout.getChildCount() + " charts made through the joined helpers");
    }
}
