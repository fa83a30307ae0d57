/*
 * Lets code running off the UI thread create and drive HarmonicsChartView instances by integer
 * tag. The constructor stores the layout, the activity and a fresh tag map in static fields. It
 * must run before any static method, since each one dereferences sCocos2dxActivity. Every
 * operation is handed to runOnUiThread, looks the view up by tag, and does nothing if the tag is
 * unknown or already removed.
 */
package jp.co.dorsazo.lib;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HarmonicsChartViewHelper {
    private final static String TAG = "HarmonicsChartViewHelper";
    
    private static Handler sHandler;
    private static FrameLayout sLayout;
    private static Cocos2dxActivity sCocos2dxActivity;
    private static SparseArray<HarmonicsChartView> chartViews;
    /**
     * Next tag to hand out. It only grows, so a removed tag is never reused.
     */
    private static int viewTag = 0;

    public HarmonicsChartViewHelper(FrameLayout rendererLayout) {
        sLayout = rendererLayout;
        sHandler = new Handler(Looper.myLooper());
        sCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

        HarmonicsChartViewHelper.chartViews = new SparseArray<HarmonicsChartView>();
    }
    
    public static void addEntry(final int tag, final float x, final float y, final int col) {
    	sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.addEntry(x, y, col);
				}
			}
		});
    }

    public static void addSeries(final int tag, final String name) {
    	sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.addSeries(name);
				}
			}
		});
    }
    
    public static void clear(final int tag) {
    	sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.clear();
				}
			}
		});
    }
    
    /**
     * tag is copied before viewTag++, so the Runnable and the return value use the same number.
     * The tag is returned at once, while the view is built later on the UI thread. Calls made with
     * that tag from the same thread are run after the creation, so they find the view. The view
     * keeps WRAP_CONTENT params until setChartViewRect is called.
     */
    public static int createChartView() {
        final int tag = viewTag;
        sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = new HarmonicsChartView(sCocos2dxActivity, tag);
				
				chartView.setVisibility(View.VISIBLE);
		        
		        FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(
		                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		        sLayout.addView(chartView, parentLayoutParams);

		        chartViews.put(tag, chartView);

			}
        });

        return viewTag++;
    }
    
    public static void endUpdating(final int tag) {
    	sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.endUpdating();
				}
			}
		});
    }

	/**
	 * The map entry is removed before the view is detached, so later calls with this tag are
	 * ignored.
	 */
	public static void removeChartView(final int tag) {
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);				
				if(chartView!=null) {
					chartViews.remove(tag);
					sLayout.removeView(chartView);
				}
			}
		});
		
    }
    
	/**
	 * Besides clearing the background, this switches the view to a software layer by looking up
	 * the public setLayerType(int, Paint) method by reflection. If the lookup or the call throws,
	 * the stack trace is printed and only the background change remains.
	 */
	public static void setBackgroundTransparent(final int tag) {
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			    	try {
			    		Class[] args = new Class[2]; 
			    		args[0] = Integer.TYPE;
			    		args[1] = Paint.class;
			    		Method _setLayerType = chartView.getClass().getMethod("setLayerType", args);
			    		_setLayerType.invoke(chartView, new Object[] {View.LAYER_TYPE_SOFTWARE, null});
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
				}
			}
		});
    }
	
	public static void setChartViewRect(final int tag, final int l, final int t, final int w, final int h) {
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.setChartViewRect(l, t, w, h);
				}
			}
		});
		
	}

	public static void setLogMode(final int tag, final boolean b) {
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.setLogMode(b);
				}
			}
		});
    }
	
	/**
	 * false uses GONE, so the hidden view takes no room in the layout, which matches the state it
	 * is built in.
	 */
	public static void setVisible(final int tag, final boolean b) {
		sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.setVisibility(b ? View.VISIBLE : View.GONE);
				}
			}
		});
		
	}

	/**
	 * This is posted like every other call. A beginUpdating, addEntry, endUpdating sequence from
	 * one thread therefore runs in that order on the UI thread.
	 */
	public static void beginUpdating(final int tag) {
    	sCocos2dxActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HarmonicsChartView chartView = HarmonicsChartViewHelper.chartViews.get(tag);
				if(chartView!=null) {
					chartView.beginUpdating();
				}
			}
		});
	}

}
