/*
 * Keeps a registry of SimpleTrendChartView instances keyed by integer tags and lets callers drive
 * them through static methods from any thread. The constructor stores the host FrameLayout and the
 * Cocos2dxActivity, and it must run before any static method, since each static method
 * dereferences sCocos2dxActivity. createChartView hands out the next tag at once and posts the
 * view's creation to the UI thread. Every other method posts a runnable that looks the tag up in
 * chartViews and forwards the call, and does nothing if the tag is unknown or already removed.
 * Runnables posted from one thread run in order on the UI thread, so calls made with a fresh tag
 * after createChartView find the view in place.
 */
package jp.co.dorsazo.lib;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SimpleTrendChartViewHelper {
    private static final String TAG = "SimpleTrendChartViewHelper";

    /**
     * Maps each tag to its live view; entries are put and removed only inside runnables that run
     * on the UI thread.
     */
    private static SparseArray<SimpleTrendChartView> chartViews;
    /**
     * Goes up by one for each createChartView call and is not reset by the constructor, so tags
     * from removed views are not handed out again.
     */
    private static int viewTag = 0;
    private static Handler sHandler = null;
    private static Cocos2dxActivity sCocos2dxActivity = null;
    private static FrameLayout sLayout = null;

    // ------------------------------------------------------------------------
    // constructor
    // ------------------------------------------------------------------------
    public SimpleTrendChartViewHelper(FrameLayout layout) {
        // Constructing again swaps in a fresh, empty registry, so views created earlier can no
        // longer be reached by their tags, while viewTag keeps counting.
        sLayout = layout;
        sHandler = new Handler(Looper.myLooper());
        // Taken from the global Cocos2dx context, so the activity must already exist; the cast
        // throws if that context is not a Cocos2dxActivity.
        sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        chartViews = new SparseArray<SimpleTrendChartView>();
    }

    // ------------------------------------------------------------------------
    // create a chart view and return its tag
    // ------------------------------------------------------------------------
    public static int createChartView() {
        // The tag is captured before the increment below, so the runnable and the return value
        // agree: with viewTag at 0, the view is stored under 0, 0 is returned and viewTag becomes
        // 1.
        final int tag = viewTag;
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = new SimpleTrendChartView(sCocos2dxActivity,tag);
                // Forces the view visible after construction, whatever visibility its constructor
                // left it with.
                chartView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // Adding to the layout and registering happen in the same runnable, so no other
                // posted call can see one step without the other.
                sLayout.addView(chartView, layoutParams);
                chartViews.put(tag,chartView);
            }
        });
        // When called off the UI thread, this returns before the runnable has run, so the tag can
        // be used at once even though the view may not exist yet; calls posted afterwards queue
        // behind its creation.
        return viewTag++;
    }

    // ------------------------------------------------------------------------
    // remove a chart view object
    // ------------------------------------------------------------------------
    public static void removeChartView(final int tag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unknown or already removed tag makes this a no-op, so removing the same tag
                // twice does nothing the second time.
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // The view leaves the registry first, so later calls with this tag do nothing,
                    // and is then detached from the layout.
                    chartViews.remove(tag);
                    sLayout.removeView(chartView);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // set the base datetime and its format
    // ------------------------------------------------------------------------
    public static void setBaseDatetime(final int tag, final String datetime, final String format) {
        // As in every forwarding method, the arguments are captured as finals and applied later on
        // the UI thread, in posting order.
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    chartView.setBaseDatetime(datetime,format);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // set the flag for PF view mode
    // ------------------------------------------------------------------------
    public static void setPFMode(final int tag, final boolean flag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    chartView.setPFMode(flag);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // add a series
    // ------------------------------------------------------------------------
    public static void addSeries(final int tag,final String label) {
        // Nothing comes back to the caller; the series is added only when the UI thread runs this
        // runnable.
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    chartView.addSeries(label);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // start updating the series, chart view
    // ------------------------------------------------------------------------
    public static void beginUpdating(final int tag) {
        // beginUpdating and endUpdating are posted like every other call, so entries added between
        // them also run between them on the UI thread.
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    chartView.beginUpdating();
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // end updating the series, chart view
    // ------------------------------------------------------------------------
    public static void endUpdating(final int tag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    chartView.endUpdating();
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // add an entry to a series
    // ------------------------------------------------------------------------
    public static void addEntry(final int tag,final float x,final float y,final int idx) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // x, y and idx are passed through unchanged; no range check happens here.
                    chartView.addEntry(x,y,idx);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // set visible/invisible
    // ------------------------------------------------------------------------
    public static void setVisible(final int tag, final boolean flag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // false maps to GONE rather than INVISIBLE, so a hidden chart also gives up
                    // its space in the layout.
                    chartView.setVisibility(flag ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // set the chart position and visible area's rect
    // ------------------------------------------------------------------------
    public static void setChartViewRect(final int tag,
                                        final int left,final int top,
                                        final int wd,final int ht)
    {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleTrendChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // The rectangle is handed over as given, with no check of size or sign.
                    chartView.setChartViewRect(left,top,wd,ht);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // set the transparent flag to the ChartView
    // ------------------------------------------------------------------------
    public static void setBackgroundTransparent(final int tag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Held as a plain View because only View methods are needed; getClass() still
                // returns the runtime class for the reflective lookup below.
                View chartView = chartViews.get(tag);
                if(null != chartView) {
                    chartView.setBackgroundColor(Color.TRANSPARENT);
                    // If the call fails, the exception is only printed and the transparent
                    // background set above stays in place.
                    try {
                        // switch to a software layer via reflection
                        chartView.getClass().getMethod(
                                "setLayerType",
                                new Class[] { int.class, Paint.class }
                        ).invoke(chartView,new Object[] { View.LAYER_TYPE_SOFTWARE, null });
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
