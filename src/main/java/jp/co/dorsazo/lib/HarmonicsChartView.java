/*
 * Draws series of values on a chart from the charting library, each entry created from x+1 and y.
 * Callers add a series with addSeries and then feed points with addEntry, passing back the index
 * it returned. A burst of calls can be wrapped in beginUpdating and endUpdating, so change
 * notifications are counted and sent once at the end. In log mode values are stored as log10(y)+1,
 * and both label formatters undo that before formatting. max and min carry the left-axis range
 * from one addEntry to the next.
 */
package jp.co.dorsazo.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.a_2;

import java.util.ArrayList;

import k.g_2;

import l.b_2;
import l.c_2;
import l.i_2;

import m.e_2;

public class HarmonicsChartView extends a_2 implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Marker values are compared by exact equality. addEntry turns INVALID and VALUE_LO into 0. OL
	 * is stored as is but never widens the range, and points with it are labeled "OL". On the
	 * axis, INVALID and OL fall back to the default label.
	 */
	private final static float INVALID = 9.999E+33f;
	private final static float OL = 9E+33f;
    private final static float VALUE_LO = 9e-27f;
	static final int[] colors = new int[] {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.BLACK};

	
    protected Typeface tfRegular;
    protected Typeface tfLight;

    /**
     * These are the bounds handed to the left axis after each addEntry. An x of 0 resets them to 1
     * and 0, but clear leaves them untouched.
     */
    private float max = 3.0f;
    private float min = 0.0f;
    private boolean isLog = false;
    /**
     * Depth of nested beginUpdating calls. While it is above zero, the two pending counters only
     * record that a notification was asked for.
     */
    private int nUpdateing = 0;
    private int nNotifyDataChanged = 0;    
    private int nNotifyDataSetChanged = 0;
    
    private int mViewTag;

    public HarmonicsChartView(Context context) {
        this(context, -1);
    }

    public HarmonicsChartView(Context context, int viewTag) {
        super(context);
        mViewTag = viewTag;
        initView();
    }
	
    private void _notifyDataChanged() {
    	if(nUpdateing==0) {
            l.a_2 data = (l.a_2)getData();
            if(null!=data) {
                data.w();
            }
    	} else {
    		// Only whether the count is above zero matters: endUpdating sends one notification
    		// however many were deferred.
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

		// The view starts hidden; HarmonicsChartViewHelper.createChartView makes it visible right
		// after building it.
		setVisibility(View.GONE);
	    tfRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/arial.ttf");
	    tfLight = Typeface.createFromAsset(getResources().getAssets(), "fonts/arial.ttf");

        this.setBackgroundColor(Color.WHITE);
        this.getDescription().g(false);
	          
        this.setMaxVisibleValueCount(60);
        this.setPinchZoom(false);
        this.setDrawBarShadow(false);
        this.setDrawGridBackground(false);

        g_2 xAxis = this.getXAxis();
        xAxis.M(g_2.a_2.BOTTOM);
        xAxis.F(false);
        this.getAxisLeft().F(false);
	    
	    // Axis labels undo the log storage first. A stored 3 becomes 10^(3-1) = 100 and prints as
	    // "100.0", while a stored 0 prints as "0.100" because 10^(0-1) = 0.1.
	    this.getAxisLeft().I(new e_2() {
	    	@Override
			public String a(float value, k.a_2 axis) {
	    		if(OL==value || INVALID==value) {
	    			return super.a(value, axis);
	    		}
	    		if(isLog) {
	    			value = (float)Math.pow(10.0f, value-1.0f);
	    		}
	    		float fabs = Math.abs(value);
	    		// Precision shrinks as magnitude grows: 0.0004 gives "0", 5.25 gives "5.250", 42.5
	    		// gives "42.50" and 12345 gives "1.23e+04".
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
			
		});

		this.getAxisRight().g(false);        
        this.getLegend().g(false);

	}
	private void setData(int nCount, float yRange) {

    	ArrayList<c_2> values = new ArrayList<c_2>();
    	values.add(new c_2(1.0f, 230.0f));
    	for(int i=1;i<nCount;i++) {
    		float baseval = (float)(230.0 * (0 == (int)(2.0*Math.random()) ? 1.0 : 3.0));
    		if(1==i%2) {
        		values.add(new c_2(1.0f + i, (float)(baseval*Math.pow(10.0, -(Math.log10(i + Math.sqrt(i*i -1))/1.2)-0.5+Math.random()*60.0/100.0)/10.0f)));
    		} else {
        		values.add(new c_2(1.0f + i, (float)(baseval*Math.pow(10.0, 1.0-Math.log10(i + Math.sqrt(i*i -1))/0.75-0.5+Math.random()*60.0/100.0)/10.0f)));
    		}
    	}

		if (getData() == null || ((i_2)getData()).i() <= 0) {
			b_2 da = new b_2(values, "Data Set");
			da.q0(u.a_2.a());
	        da.s0(false);
	
	        ArrayList<p.a_2> dataSets = new ArrayList<p.a_2>();
	        dataSets.add(da);
	        
	        setData(new l.a_2(dataSets));
			setFitBars(true);			
		} else {
			b_2 col = (b_2)((l.a_2)getData()).h(0);
			col.B0(values);
            ((l.a_2)getData()).w();
	        notifyDataSetChanged();
		}

		invalidate();
	}
	
	public void addEntry(float x, float y, int col) {
		l.a_2 data = (l.a_2)getData();
		// Both markers become 0 before the log conversion. They therefore stay 0 in log mode and
		// count toward the range as 0.
		if(VALUE_LO==y || INVALID==y) {
			y = 0.0f;
		}
		// An x of 0 starts series col over, and max and min go back to 1 and 0 so the range is
		// rebuilt from this entry onward.
		if(0.0f==x) {
			//clear
			p.c_2 dataSeries = data.h(col);
			for(int i=dataSeries.W()-1; 0<=i;i--) {
				dataSeries.T(i);					
			}
			max = 1.0f;
			min = 0.0f;
		}
		// in log mode values are stored as log10(y) + 1; a 0, such as a sentinel's, stays 0
		if(isLog && OL!=y && 0.0f!=y)
			y = (float) Math.log10(y) + 1.0f;
		data.b(new c_2(1.0f+x, y), col);
		// OL is stored but never widens the range. Otherwise max grows to 110% of the value and is
		// rounded up: in linear mode 47 gives 51.7 and then 60, and 7 gives 7.7 and then 8.
		if(OL!=y) {
			float yr = (float)(y*1.1);
			if(max < yr) {
				max = yr;
			}
			// Log mode rounds in linear terms and converts back. A stored 3 (y = 100) gives 3.3,
			// which is 10^2.3 ≈ 199.5; that rounds up to 200 and is stored again as log10(200)+1 ≈
			// 3.301. This runs even when max did not grow.
			if(isLog) {
				float linear = (float) Math.pow(10, max-1);
				if(10<linear)
					max = (float)Math.ceil(linear / 10) * 10.0f;
				else
					max = (float)Math.ceil(linear);
				max = (float) Math.log10(max) + 1.0f;
			} else {
				if(10<max)
					max = (float)Math.ceil(max / 10) * 10.0f;
				else
					max = (float)Math.ceil(max);
			}
		}

		k.a_2 ax = getAxisLeft();
		ax.C(max);
		ax.D(min);
        
	    // refresh
		_notifyDataChanged();
		_notifyDataSetChanged();
	}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }
    

	/**
	 * Creates the chart data on first use, then appends an empty named series. col is read from
	 * data.i() before set1 is added, and callers pass it back as the col of addEntry.
	 */
	public int addSeries(String string) {
		l.a_2 data = (l.a_2)getData();
		if(null==data) {
			ArrayList<p.a_2> baseVals = new ArrayList<p.a_2>();
			data = new l.a_2(baseVals);
			setData(data);
		}
		int col = data.i();
        ArrayList<c_2> yVals = new ArrayList<c_2>();
        b_2 set1 = new b_2(yVals, string);
        set1.r0(false);
        set1.t0(1.0f);
        set1.u0(15);
        set1.v0(9);

        set1.q0(u.a_2.a());
        set1.s0(false);

        // Point labels print OL as "OL" and otherwise follow the axis label rules. isLog is read
        // each time a label is made, so a later setLogMode call changes how stored points read.
        set1.F(new e_2() {
        	@Override
			public String d(float value) {
				if(OL==value) {
					return "OL";
				}
	    		if(isLog) {
	    			value = (float)Math.pow(10.0f, value-1.0f);
	    		}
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
			
		});
        set1.B0(yVals);
        data.a(set1);

		setFitBars(true);			
        // refresh
        _notifyDataChanged();
        _notifyDataSetChanged();
        
        return col;
	}

	/**
	 * Only later addEntry calls convert values; stored points keep their form. Both formatters
	 * read the new flag at once, so switching modes between entries leaves earlier points stored
	 * the old way but labeled the new way.
	 */
	public void setLogMode(boolean b) {
		isLog = b;
	}

	/**
	 * l and t become margins and w and h replace the WRAP_CONTENT size, anchored top-left. This
	 * matches the FrameLayout the helper adds the view to.
	 */
	public void setChartViewRect(int l, int t, int w, int h) {
		FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rect.leftMargin = l;
		rect.topMargin = t;		
		rect.width = w;
		rect.height = h;		
		rect.gravity = Gravity.TOP | Gravity.LEFT;		
		setLayoutParams(rect);
	}

	@Override
	public void clear() {
		l.a_2 data = (l.a_2)getData();
		// With no data there are no series to walk. Either way the notifications below still run,
		// and max and min are left as they were.
		int cols = null==data ? 0 : data.i();
		for(int i=0;i<cols;i++) {
			p.a_2 dataSet = (p.a_2)data.h(i);
			dataSet.clear();
		}
		// refresh
		_notifyDataChanged();
		_notifyDataSetChanged();
	}
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

	/**
	 * Calls nest and each must be paired with endUpdating; deferred notifications go out only when
	 * the outermost pair closes.
	 */
	public void beginUpdating() {
		nUpdateing++;
	}

	public void endUpdating() {
		// An unmatched endUpdating at depth 0 does nothing. At the outermost close each deferred
		// kind of notification runs once, and invalidate always follows. The data-change count is
		// kept if there is still no data, so it is retried at the next outermost close.
		if(0<nUpdateing) {
			nUpdateing--;
			if(0==nUpdateing) {
				if(0<nNotifyDataChanged) {
					l.a_2 data = (l.a_2)getData();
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

}
