/*
 * A line chart view that holds labelled series of (x, y) entries, scales its left axis to the
 * values it has seen, and can batch change notifications. initView sets up styling, an X-axis
 * formatter that prints nothing and a left-axis formatter driven by magnitude, and it leaves the
 * view GONE. addSeries appends an empty coloured series, addEntry appends to a series by index and
 * widens the axis range, and clear empties every series. Each of these reports changes through
 * _notifyDataChanged and _notifyDataSetChanged. Those act at once unless beginUpdating has raised
 * nUpdateing; in that case endUpdating applies the pending work once, when the depth returns to
 * zero.
 */
package jp.co.dorsazo.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.d_2;

import java.util.ArrayList;

import k.a_2;
import k.g_2;

import l.k_2;
import l.l_2;
import l.m_2;

import m.e_2;

import n.c_2;

public class WaveChartView extends d_2 implements r.d_2 {

    private int mViewTag;

    protected Typeface tfRegular;
    protected Typeface tfLight;

    /**
     * Series colours, picked by series index modulo 5, so the sixth series reuses RED.
     */
    static final int[] colors = new int[]{
            Color.RED,
            Color.BLUE,
            Color.YELLOW,
            Color.GREEN,
            Color.BLACK
    };
    /**
     * In addEntry, y values equal to INVALID or OL leave the axis range unchanged, and the
     * left-axis formatter hands these two values to the superclass formatting.
     */
    private static final float INVALID = 9.999e33f;
    private static final float OL = 9.0e33f;
    /**
     * A y exactly equal to VALUE_LO is stored as 0 by addEntry.
     */
    private static final float VALUE_LO = 9.0e-27f;
    /**
     * Left-axis bounds start at 0 and 3, and addEntry only widens them; nothing in this class
     * narrows them again, clear included.
     */
    private float max = 3.0f;
    private float min = 0.0f;

    /**
     * Nesting depth of beginUpdating calls; while it is above zero, notifications are counted in
     * the two fields below instead of being run.
     */
    private int nUpdateing = 0;
    private int nNotifyDataChanged = 0;
    private int nNotifyDataSetChanged = 0;

    public WaveChartView(Context context) {
        this(context,-1);
    }

    public WaveChartView(Context context,int tag) {
        super(context);
        mViewTag = tag;
        initView();
    }

    /**
     * With no batch open, this calls w() on the chart data, or skips it if there is no data;
     * inside a batch it only counts the request for endUpdating.
     */
    private void _notifyDataChanged() {
        if(nUpdateing == 0) {
            l_2 chartData = (l_2) getData();
            if (chartData != null) {
                chartData.w();
            }
        }
        else {
            ++nNotifyDataChanged;
        }
    }

    private void _notifyDataSetChanged() {
        if(nUpdateing == 0) {
            notifyDataSetChanged();
        }
        else {
            ++nNotifyDataSetChanged;
        }
    }

    private void initView() {
        // The view starts hidden; WaveChartViewHelper.createChartView sets it VISIBLE right after
        // construction.
        setVisibility(View.GONE);

        tfRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/arial.ttf");
        tfLight = Typeface.createFromAsset(getResources().getAssets(), "fonts/arial.ttf");

        setBackgroundColor(Color.WHITE);

        getDescription().g(false);
        setTouchEnabled(true);
        setOnChartValueSelectedListener(this);
        setDrawGridBackground(false);

        // enable dragging and scaling
        setDragEnabled(true);
        setScaleEnabled(true);

        // X axis(bottom or top)
        g_2 xAxis = getXAxis();
        xAxis.M(g_2.a_2.BOTTOM);
        // Returns an empty string for every value, so the X axis shows no labels.
        xAxis.I(new e_2() {
            @Override
            public String d(float value) {
                return "";
            }
        });
        xAxis.F(false);

        // Y axis(left)
        a_2 leftAxis = getAxisLeft();
        leftAxis.I(new e_2() {
            @Override
            public String a(float value, a_2 axis) {
                String str;
                if ((OL == value) || (INVALID == value)) {
                    str = super.a(value, axis);
                } else {
                    // Fewer decimals are shown as the magnitude grows: 0.0004 gives "0", 5.0 gives
                    // "5.000", 42.5 gives "42.50", 250.0 gives "250.0", 4500.0 gives "4500" and
                    // 12345 gives "1.23e+04".
                    float av = Math.abs(value);
                    if (av < 0.001f) {
                        str = "0";
                    } else if (av < 10.0f) {
                        str = String.format("%.3f", value);
                    } else if (av < 100.0f) {
                        str = String.format("%.2f", value);
                    } else if (av < 1000.0f) {
                        str = String.format("%.1f", value);
                    } else if (av < 10000.0f) {
                        str = String.format("%.0f", value);
                    } else {
                        str = String.format("%.2e", value);
                    }
                }
                return str;
            }
        });

        // Y axis(right)
        a_2 rightAxis = getAxisRight();
        rightAxis.g(false);

        // Applies the starting bounds 3 and 0 through C and D, the same calls that addEntry
        // repeats after each entry.
        leftAxis.C(max);
        leftAxis.D(min);

        // legend
        k.e_2 l = getLegend();
        l.F(k.e_2.b_2.LINE);
    }


    private void setData(int count, float range) {

        ArrayList<k_2> values = new ArrayList<>();

        for (int i = 0; i < count; i++) {

            float _val = (float) Math.sin(Math.toRadians(i * 360.0 / count)) * range;
            values.add(new k_2(i, _val));
        }

        m_2 set1;

        if (getData() != null &&
                ((l_2) getData()).i() > 0) {
            set1 = (m_2) ((l_2)getData()).h(0);
            set1.B0(values);
            set1.o0();
            ((l_2) getData()).w();
            notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new m_2(values, "ACA");

            set1.r0(false);
            set1.q0(Color.RED);
            set1.G0(Color.RED);
            set1.E0(1.0f);
            set1.H0(1.5f);
            set1.I0(false);
            set1.t0(1.0f);
            set1.u0(15.f);
            set1.v0(9.f);
            set1.D0(false);
            set1.J0(new m.d_2() {
                @Override
                public float a(p.d_2 dataSet, o.d_2 dataProvider) {
                    return 0;
                }
            });

            ArrayList<p.d_2> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // create a data object with the datasets
            l_2 data = new l_2(dataSets);

            // set data
            setData(data);
        }
    }

    /**
     * Call addSeries first: the data and the series at idx are used directly.
     */
    public void addEntry(float x,float y,int idx) {
        l_2 data = (l_2) getData();
        if ( VALUE_LO == y ) {
            y = 0.0f;
        }
        // An x of exactly 0 empties the series before the entry is added, so each sweep that
        // restarts at x = 0 replaces the previous one instead of appending to it.
        if (0.0f == x) {
            p.d_2 set = (p.d_2) data.h(idx);
            set.clear();
        }

        data.b(new k_2(x, y), idx);

        // Both bounds use y scaled by 1.2, which leaves a 20% margin on whichever side y lies. For
        // example, y = 5 raises max from 3 to 6, y = -2 lowers min from 0 to -2.4, and y = 1
        // changes neither.
        if ((OL != y) && (INVALID != y)) {
            float maxWk = (float) (y * 1.2);
            max = (max < maxWk) ? maxWk : max;
            min = (min > maxWk) ? maxWk : min;
        }

        a_2 xAxis = getXAxis();
        // The X axis is given x and 0 after every entry, so it follows the newest entry's x rather
        // than the largest x seen.
        xAxis.C(x);
        xAxis.D(0.0f);

        a_2 leftAxis = getAxisLeft();
        leftAxis.C(max);
        leftAxis.D(min);

        _notifyDataChanged();
        _notifyDataSetChanged();
    }

    @Override
    public void clear() {
        l_2 chartData = (l_2) getData();

        // Keeps every series and its style and removes only the entries. With no data yet there
        // is none to remove.
        int nSeries = null==chartData ? 0 : chartData.i();
        for(int i=0;i<nSeries;++i) {
            p.d_2 set = (p.d_2) chartData.h(i);
            set.clear();
        }

        // max and min are left as they were, so the left axis keeps the range of the data that was
        // cleared.
        _notifyDataChanged();
        _notifyDataSetChanged();
    }

    public int addSeries(String label) {
        int idx = 0;

        l_2 chartData = (l_2) getData();
        if (null == chartData) {
            chartData = new l_2();
            setData(chartData);
        }
        // The new index is the current series count, so series are numbered 0, 1, 2 in the order
        // they are added, and that number is what addEntry's idx refers to.
        idx = chartData.i();
        // The series starts with a null entry list; at index 6 it takes BLUE, since 6 % 5 is 1.
        m_2 set = new m_2(null, label);
        set.r0(false);
        set.q0(colors[idx % colors.length]);
        set.G0(colors[idx % colors.length]);
        set.E0(1.0f);
        set.H0(1.5f);
        set.I0(false);
        set.t0(1.0f);
        set.u0(15.f);
        set.v0(9.f);
        set.D0(false);

        chartData.a(set);

        _notifyDataChanged();
        _notifyDataSetChanged();

        return idx;
    }

    /**
     * Each call must be paired with endUpdating; nested pairs are allowed, and only the outermost
     * endUpdating applies the pending work.
     */
    public void beginUpdating() {
        ++nUpdateing;
    }

    public void endUpdating() {
        // Extra endUpdating calls at depth zero are ignored instead of driving the counter
        // negative.
        if(0 < nUpdateing) {
            --nUpdateing;
            // Example: begin, begin, three addEntry calls, then end leaves depth 1 and nothing
            // runs; the second end reaches zero and calls w() and notifyDataSetChanged() once each
            // instead of three times each.
            if (nUpdateing == 0) {
                if (nNotifyDataChanged > 0) {
                    l_2 chartData = (l_2) getData();
                    // If there is still no data, nNotifyDataChanged is not reset and stays pending
                    // for the next flush.
                    if (null != chartData) {
                        chartData.w();
                        nNotifyDataChanged = 0;
                    }
                }
                if (nNotifyDataSetChanged > 0) {
                    notifyDataSetChanged();
                    nNotifyDataSetChanged = 0;
                }
                // A redraw is requested on every return to depth zero, even when no change was
                // counted.
                invalidate();
            }
        }
    }

    @Override
    public void onValueSelected(k_2 e, c_2 h) {
        // A selection only logs the entry and the visible and overall x and y ranges; nothing in
        // the chart changes.
        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH", "low: " + getLowestVisibleX() + ", high: " + getHighestVisibleX());
        Log.i("MIN MAX", "xMin: " + getXChartMin() + ", xMax: " + getXChartMax() + ", yMin: " + getYChartMin() + ", yMax: " + getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    public void setChartViewRect(int x,int y,int cx,int cy) {
        // x and y become the left and top margins and cx and cy the size, all in pixels. TOP|LEFT
        // gravity makes the margins count from the parent's top-left corner, and these params
        // replace the WRAP_CONTENT ones set when the view was added.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = cx;
        layoutParams.height = cy;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        setLayoutParams(layoutParams);
    }
}
