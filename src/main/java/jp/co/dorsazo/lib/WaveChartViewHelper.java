/*
 * Keeps a tag-indexed registry of WaveChartView instances inside a host FrameLayout and exposes
 * static calls that post each operation to the UI thread. The constructor sets the layout, the
 * activity and an empty registry, and it has to run first, because every static method goes
 * through sCocos2dxActivity. createChartView returns the next tag at once and builds, shows and
 * registers the view later. The other methods look the tag up when their runnable runs and forward
 * to the matching WaveChartView method, ignoring unknown tags. addSeries must be posted before any
 * addEntry for that series index, because WaveChartView.addEntry uses the series directly; posting
 * order on the UI thread keeps such sequences intact.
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

public class WaveChartViewHelper {
    private static final String TAG = "WaveChartViewHelper";

    /**
     * Maps each tag to its view; entries are written only on the UI thread, and the map is
     * replaced by each constructor call.
     */
    private static SparseArray<WaveChartView> chartViews;
    /**
     * Goes up by one for each createChartView call and is not reset by the constructor, so tags
     * stay distinct across helper instances.
     */
    private static int viewTag = 0;
    private static Handler sHandler = null;
    private static Cocos2dxActivity sCocos2dxActivity = null;
    private static FrameLayout sLayout = null;

    // ------------------------------------------------------------------------
    // constructor
    // ------------------------------------------------------------------------
    public WaveChartViewHelper(FrameLayout layout) {
        sLayout = layout;
        sHandler = new Handler(Looper.myLooper());
        sCocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        // A fresh registry drops every earlier tag-to-view mapping, although those views stay in
        // their layout.
        chartViews = new SparseArray<WaveChartView>();
    }

    // ------------------------------------------------------------------------
    // create a chart view and return its tag
    // ------------------------------------------------------------------------
    public static int createChartView() {
        // Captured before the increment: with viewTag at 3, this view is stored under 3, 3 is
        // returned and viewTag becomes 4.
        final int tag = viewTag;
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaveChartView chartView = new WaveChartView(sCocos2dxActivity,tag);
                // Overrides the GONE set by WaveChartView.initView, so a new chart shows at once,
                // sized WRAP_CONTENT until setChartViewRect places it.
                chartView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                sLayout.addView(chartView, layoutParams);
                chartViews.put(tag,chartView);
            }
        });
        // The tag can be used right away. A call posted later from the same thread runs after the
        // creation runnable, but a lookup that ran before it would find nothing and do nothing.
        return viewTag++;
    }

    // ------------------------------------------------------------------------
    // remove a chart view object
    // ------------------------------------------------------------------------
    public static void removeChartView(final int tag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // viewTag is left untouched, so the freed tag is not issued again.
                    chartViews.remove(tag);
                    sLayout.removeView(chartView);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // add a series. Added series automatically adopts the color
    // ------------------------------------------------------------------------
    public static void addSeries(final int tag,final String label) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // WaveChartView.addSeries returns the new series index, which is dropped here;
                    // callers must count their own addSeries calls from 0 to know the idx to pass
                    // to addEntry.
                    chartView.addSeries(label);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // start updating the series, chart view
    // ------------------------------------------------------------------------
    public static void beginUpdating(final int tag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // Raises the view's batch depth; pair it with endUpdating for the same tag,
                    // because the flush happens only when the depth returns to zero.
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
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    chartView.endUpdating();
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // clear all series
    // ------------------------------------------------------------------------
    public static void clear(final int tag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // Empties every series of its entries but keeps the series, their colours and
                    // the left-axis range, so addEntry can refill them by the same indices.
                    chartView.clear();
                }
            }
        });
    }


    // ------------------------------------------------------------------------
    // add one entry (value) to a series (dataset)
    // ------------------------------------------------------------------------
    public static void addEntry(final int tag,final float x,final float y,final int idx) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // Forwarded as is; in WaveChartView.addEntry an x of 0 restarts the series,
                    // and y may widen the left axis.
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
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // false maps to GONE, so the hidden chart also takes no space in the
                    // FrameLayout.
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
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // left and top become margins from the layout's top-left corner and wd and ht
                    // the view's size, replacing the WRAP_CONTENT params set at creation.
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
                WaveChartView chartView = chartViews.get(tag);
                if(null != chartView) {
                    // The transparent colour replaces the white background that initView sets.
                    chartView.setBackgroundColor(Color.TRANSPARENT);
                    // A failure is only printed, and the transparent background stays.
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
