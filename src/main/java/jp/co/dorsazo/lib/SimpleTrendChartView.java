/*
 * Draws a time trend. Each series holds points whose x is a number of seconds after a base time
 * set by setBaseDatetime, and the x axis labels them as clock times. addSeries returns the index
 * that addEntry takes as col. addEntry replaces any point already at the same x and widens the
 * left-axis range, or in power factor mode shifts the value and fixes the range at -1 to 1.
 * beginUpdating and endUpdating defer notifications as HarmonicsChartView does, and value
 * selection is only logged.
 */
package jp.co.dorsazo.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.d_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import k.a_2;
import k.g_2;

import l.i_2;
import l.k_2;
import l.l_2;
import l.m_2;

import m.e_2;

import p.c_2;

public class SimpleTrendChartView extends d_2 implements r.d_2 {
	/**
	 * Marker values are compared exactly. addEntry turns VALUE_LO into 0. OL and INVALID are
	 * stored but skip the PF shift and the range update, and the axis gives them the default
	 * label.
	 */
	private final static float INVALID = 9.999E+33f;
	private final static float OL = 9E+33f;
    private final static float VALUE_LO = 9e-27f;
	static final int[] colors = new int[] {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.BLACK};
	
    protected Typeface tfRegular;
    protected Typeface tfLight;

    /**
     * Left-axis bounds. Outside PF mode they only widen; PF mode overwrites them with 1 and -1 on
     * every entry.
     */
    private float max = 3.0f;
    private float min = 0.0f;
    private boolean isPFMode = false;
    private SimpleDateFormat sdf = new SimpleDateFormat();
    /**
     * Base time in whole seconds since the epoch, 0 until setBaseDatetime parses a value. Until
     * then sdf uses the default SimpleDateFormat pattern.
     */
    private long baseSec = 0;

    private int nUpdateing = 0;
    private int nNotifyDataChanged = 0;    
    private int nNotifyDataSetChanged = 0;
   
    private int mViewTag;
    
    public SimpleTrendChartView(Context context) {
        this(context, -1);
    }

    public SimpleTrendChartView(Context context, int viewTag) {
        super(context);
        mViewTag = viewTag;
        initView();
    }
	
    private void _notifyDataChanged() {
    	if(nUpdateing==0) {
            l_2 ld = (l_2)this.getData();
            if(null!=ld) {
                ld.w();
            }
    	} else {
    		nNotifyDataChanged++;
    	}
    }
    
    private void _notifyDataSetChanged() {
    	if(nUpdateing==0) {
    		notifyDataSetChanged();
    	} else {
    		nNotifyDataSetChanged++;
    	}
    }

	private void initView() {
		setVisibility(View.GONE);
	    tfRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/arial.ttf");
	    tfLight = Typeface.createFromAsset(getResources().getAssets(), "fonts/arial.ttf");

	        this.setBackgroundColor(Color.WHITE);
	        this.getDescription().g(false);
	          
	        this.setTouchEnabled(true);
	        this.setOnChartValueSelectedListener(this);
	        this.setDrawGridBackground(false);
	        this.setDragEnabled(true);
	        this.setScaleEnabled(true);

	        g_2 xAxis = this.getXAxis();
	        xAxis.M(g_2.a_2.BOTTOM);
	        xAxis.F(true);
	        xAxis.E(false);
			xAxis.I(new e_2() {
				
				@Override
				public String d(float value) {
					// x values are seconds from the base date time
					long ms = (baseSec + (long)value) * 1000L;
					Date d = new Date(ms);
		    		// (long)value truncates, so with a base of 08:00:00 local time, 90.7 is shown
		    		// as "08:01:30".
		    		return sdf.format(d);
				}
			});
		    
	        a_2 leftAxis = this.getAxisLeft();
			this.getAxisRight().g(false);
	        leftAxis.I(new e_2() {
				@Override
				public String a(float value, a_2 axis) {
		    		if(OL==value || INVALID==value) {
		    			return super.a(value, axis);
		    		}
		    		// isPFMode is read each time a label is made, so toggling it relabels points
		    		// already stored. A stored -0.2 is shown as "+0.800" and a stored 0.2 as
		    		// "-0.800".
		    		if(isPFMode && (OL!=value && INVALID!=value)) {
		    			float plus;
		    			// A stored 0 can only come from a reading of 1 or -1, so it is labeled
		    			// "1.000" with no sign. A stored -1 comes from a reading of 0 and prints
		    			// "+0.000".
		    			if(value<0.0) {
		    				plus = +1.0f;
		    			} else if(0.0<value) {
		    				plus = -1.0f;
		    			} else {
		    				return "1.000";
		    			}
		    			return String.format("%+.3f", value+plus);
		    		} else {
			    		float fabs = Math.abs(value);
			    		if(fabs<1.0E-3f) {
			    			return "0";		    			
			    		} else if(fabs<10) {
			    			return String.format("%.3f", value);		    			
			    		} else if(fabs<100) {
			    			return String.format("%.2f", value);		    			
			    		} else if(fabs<1000) {
			    			return String.format("%.1f", value);		    			
			    		} else if(fabs<10000) {
			    			return String.format("%.0f", value);		    			
			    		} else {
			    			return String.format("%.2e", value);		    			
			    		}
		    		}
				}
				
			});
	        // The starting range of 0 to 3 is applied before any data exists.
	        leftAxis.C(this.max);
	        leftAxis.D(this.min);
	        
	        k.e_2 legend = this.getLegend();
	        legend.F(k.e_2.b_2.LINE);

	}
    
    private void setData(int count, float range) {

		l_2 data = (l_2)getData();
	    for(int i=0;i<data.i();i++) {
	    	float noize = (float)(10.0*i*Math.random());
        	for (int j = 0; j < count; j++) {
                float val = (float) (Math.random() * range + 127 + noize);
        		data.b(new k_2(1.0f, val), i);
        	}
	    }
	    data.w();
        notifyDataSetChanged();
        invalidate();
    }

	public void addEntry(float x, float y, int col) {
		l_2 data = (l_2)getData();
		if(VALUE_LO==y) {
			y = 0.0f;
		}
		m_2 dataSet = (m_2)data.h(col);
		// drop an existing entry at the same x
		for(int i=dataSet.W()-1; 0<=i; i--) {
			// Scanning from the end stops as soon as an entry's x is below the new x, so only
			// the entries at or above the new x are compared.
			float ex = dataSet.d0(i).g();
			// The scan relies on each series being kept in ascending x. With entries at x 1, 2, 3
			// and a new x of 2, index 2 (x 3) is passed, index 1 matches and is removed, and index
			// 0 (x 1) stops the scan.
			if(ex < x) {
				break;
			}
			if(x == ex) {
				dataSet.T(i);
			}
		}
		// Readings from -1 to 1 end up stored between -1 and 1: 0.8 becomes -0.2 and 0 becomes -1.
		// The bounds are forced to 1 and -1 on every entry so the axis keeps that band.
		if(isPFMode) {
			// power factor values are shifted by one toward zero; the formatters shift them back
			if(OL!=y && INVALID!=y) {
				if(y<0.0f) {
					y += 1.0f;
				} else {
					y += -1.0f;
				}
			}
			max = 1.0f;
			min = -1.0f;
			data.b(new k_2(x, y), col);
		} else {
			data.b(new k_2(x, y), col);
			// The bounds widen to 120% of the value: 50 raises max to 60, and -10 lowers min to
			// -12. A positive value never moves min below its start of 0.
			if(OL!=y && INVALID!=y) {
				float yr = (float)(y*1.2);
				if(max < yr) {
					max = yr;
				}
				if(yr < min) {
					min = yr;
				}
			}
		}
		a_2 leftAxis = getAxisLeft();
		leftAxis.C(max);
		leftAxis.D(min);

	    // refresh
		_notifyDataChanged();
		_notifyDataSetChanged();
	}

	/**
	 * col is read from data.i() before set1 is added and is returned for use with addEntry. It
	 * also indexes colors modulo its five entries, so series 5 gets Color.RED as series 0 did.
	 */
	public int addSeries(String string) {
		l_2 data = (l_2)getData();
		if(null==data) {
			data = new l_2();
			setData(data);
		}
		int col = data.i();
		m_2 set1 = new m_2(null, string);
		set1.r0(false);
		int[] clrs = SimpleTrendChartView.colors;
		set1.q0(clrs[col % clrs.length]);
		set1.G0(clrs[col % clrs.length]);
		set1.E0(1.0f);
		set1.H0(1.5f);
		set1.I0(false);
		set1.t0(1.0f);
		set1.u0(15.0f);
		set1.v0(9.0f);
		set1.D0(false);
		// The PF point formatter is attached only if PF mode is already on when the series is
		// made. Calling setPFMode afterwards neither adds nor removes it, though axis labels
		// follow the flag at once.
		if(isPFMode) {
			set1.F(new e_2() {
				@Override
				public String d(float value) {
					if(OL!=value && INVALID!=value) {
		    			float plus;
		    			if(value<0.0f) {
		    				plus = +1.0f;
		    			} else if(0.0<value) {
		    				plus = -1.0f;
		    			} else {
		    				return "1.000";
		    			}
		    			return String.format("%+.3f", value+plus);
					}
					return super.d(value);
				}
			});
		}
		data.a(set1);

        // refresh
		_notifyDataChanged();
		_notifyDataSetChanged();

		return col;
	}

	public void beginUpdating() {
		nUpdateing++;
	}

	public void endUpdating() {
		if(0<nUpdateing) {
			nUpdateing--;
			if(0==nUpdateing) {
				if(0<nNotifyDataChanged) {
					l_2 data = (l_2)getData();
					if(null!=data) {
						data.w();
						nNotifyDataChanged = 0;
					}
				}
				if(0<nNotifyDataSetChanged) {
					notifyDataSetChanged();
					nNotifyDataSetChanged = 0;
				}
				invalidate();
			}
		}
	}

	/**
	 * Counts only the first series, and returns 0 when there is no data or no series 0.
	 */
	public int getEntryCount() {
		l_2 data = (l_2)getData();
		if(null!=data) {
			c_2 dataSet = data.h(0);
			if(null!=dataSet) {
				return dataSet.W();
			}
		}
		return 0;
	}

	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}

	/**
	 * Selection only writes the entry and the current visible and chart bounds to the log.
	 */
	@Override
	public void onValueSelected(k_2 e, n.c_2 h) {
		Log.i("Entry selected", e.toString());
		Log.i("LOW HIGH", "low: " + getLowestVisibleX() + ", high: " + getHighestVisibleX());
		Log.i("MIN MAX", "xMin: " + getXChartMin() + ", xMax: " + getXChartMax() + ", yMin: " + getYChartMin() + ", yMax: " + getYChartMax());
	}

	/**
	 * format is a SimpleDateFormat pattern. A malformed pattern makes the constructor throw before
	 * the try, so that exception reaches the caller. sdf switches to HH:mm:ss only when datetime
	 * parses.
	 */
	public void setBaseDatetime(String datetime, String format) {
		DateFormat df = new SimpleDateFormat(format);
		try {
			baseSec = df.parse(datetime).getTime() / 1000L;
			sdf = new SimpleDateFormat("HH:mm:ss");
		} catch (Exception e) {
			// an unparsable date keeps the previous base time
		}
	}

	public void setChartViewRect(int l, int t, int w, int h) {
		FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rect.leftMargin = l;
		rect.topMargin = t;
		rect.width = w;
		rect.height = h;
		rect.gravity = Gravity.TOP | Gravity.LEFT;
		setLayoutParams(rect);
	}

	/**
	 * This changes how later addEntry calls store values, and at once how axis labels read stored
	 * ones. Points already stored are not shifted back, and earlier series keep or lack the point
	 * formatter as decided in addSeries.
	 */
	public void setPFMode(boolean b) {
		isPFMode = b;
	}

}
