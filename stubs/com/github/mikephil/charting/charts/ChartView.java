// Stands in for the chart library the views were written against: the base of both chart views.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import k.Part;
import k.e_2;
import k.g_2;
import l.EntrySet;
import l.i_2;
import l.k_2;

/**
 * Holds the data, axes and legend, keeps the chart's ranges as of the last notifyDataSetChanged(),
 * draws them plainly and selects on a tap. It neither drags nor zooms: all of it is visible.
 */
public abstract class ChartView extends View {
    /** Each axis is labelled at STEPS + 1 evenly spaced values from its min to its max. */
    private static final int STEPS = 4;
    /** A bar's width in x units. */
    protected static final float BAR_WIDTH = 0.8f;

    private final g_2 xAxis = new g_2();
    private final k.a_2 axisLeft = new k.a_2();
    private final k.a_2 axisRight = new k.a_2();
    private final e_2 legend = new e_2();
    private final Part description = new Part();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private i_2 data;
    private int maxVisibleValueCount = 100;
    private boolean fitBars;
    private boolean touchEnabled = true;
    private r.d_2 listener;
    private float xMin, xMax, yMin, yMax;

    public ChartView(Context context) {
        super(context);
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.LTGRAY);
    }

    public i_2 getData() {
        return data;
    }

    public void setData(i_2 data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Drops the data. */
    public void clear() {
        setData(null);
    }

    /**
     * Takes the chart's ranges from the axes where they are fixed, else from the data's ranges,
     * and redraws. With fitBars the data's x range is widened by half a bar on each side.
     */
    public void notifyDataSetChanged() {
        float pad = fitBars ? BAR_WIDTH / 2 : 0;
        xMin = pick(xAxis.getMin(), data == null ? 0 : data.getXMin() - pad);
        xMax = pick(xAxis.getMax(), data == null ? 0 : data.getXMax() + pad);
        yMin = pick(axisLeft.getMin(), data == null ? 0 : data.getYMin());
        yMax = pick(axisLeft.getMax(), data == null ? 0 : data.getYMax());
        invalidate();
    }

    private static float pick(float fixed, float fromData) {
        return Float.isNaN(fixed) ? fromData : fixed;
    }

    public g_2 getXAxis() {
        return xAxis;
    }

    public k.a_2 getAxisLeft() {
        return axisLeft;
    }

    /** The right axis is never drawn. */
    public k.a_2 getAxisRight() {
        return axisRight;
    }

    public e_2 getLegend() {
        return legend;
    }

    /** The description has no text to draw. */
    public Part getDescription() {
        return description;
    }

    /** Value labels are drawn only while the chart holds at most count entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setFitBars(boolean fit) {
        fitBars = fit;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(r.d_2 listener) {
        this.listener = listener;
    }

    // Gestures and shading the plain chart does not have; the settings are accepted and ignored.
    public void setPinchZoom(boolean enabled) {}
    public void setDragEnabled(boolean enabled) {}
    public void setScaleEnabled(boolean enabled) {}
    public void setDrawBarShadow(boolean enabled) {}
    public void setDrawGridBackground(boolean enabled) {}

    public float getLowestVisibleX() {
        return xMin;
    }

    public float getHighestVisibleX() {
        return xMax;
    }

    public float getXChartMin() {
        return xMin;
    }

    public float getXChartMax() {
        return xMax;
    }

    public float getYChartMin() {
        return yMin;
    }

    public float getYChartMax() {
        return yMax;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The plot area: the view less room for the enabled labels and the legend. */
    private RectF plotArea() {
        float t = textPaint.getTextSize();
        return new RectF(axisLeft.isEnabled() ? 5 * t : t, legend.isEnabled() ? 2 * t : t,
                getWidth() - t, getHeight() - (xAxis.isEnabled() ? 2 * t : t));
    }

    protected float toPixelX(RectF plot, float x) {
        return plot.left + (x - xMin) / (xMax > xMin ? xMax - xMin : 1) * plot.width();
    }

    protected float toPixelY(RectF plot, float y) {
        return plot.bottom - (y - yMin) / (yMax > yMin ? yMax - yMin : 1) * plot.height();
    }

    /** Draws one data set's entries in the plot area, in paint, already in the set's colour. */
    protected abstract void drawSet(Canvas canvas, RectF plot, EntrySet set);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF plot = plotArea();
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        drawAxis(canvas, plot, axisLeft, false);
        drawAxis(canvas, plot, xAxis, true);
        if (data == null) {
            return;
        }
        int count = 0;
        canvas.save();
        canvas.clipRect(plot);
        for (int i = 0; i < data.i(); i++) {
            paint.setColor(data.h(i).getColor());
            drawSet(canvas, plot, data.h(i));
            count += data.h(i).W();
        }
        canvas.restore();
        if (count <= maxVisibleValueCount) {
            drawValues(canvas, plot);
        }
        drawLegend(canvas);
    }

    /** Labels each entry inside the plot with its value, for the sets that draw values. */
    private void drawValues(Canvas canvas, RectF plot) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.i(); i++) {
            EntrySet set = data.h(i);
            for (int j = 0; set.isDrawValues() && j < set.W(); j++) {
                float y = toPixelY(plot, set.d0(j).getY());
                if (plot.top <= y && y <= plot.bottom) {
                    String label = set.getValueFormatter().d(set.d0(j).getY());
                    canvas.drawText(label, toPixelX(plot, set.d0(j).g()), y - dp(4), textPaint);
                }
            }
        }
    }

    private void drawAxis(Canvas canvas, RectF plot, k.a_2 axis, boolean isX) {
        if (!axis.isEnabled()) {
            return;
        }
        float t = textPaint.getTextSize();
        float min = isX ? xMin : yMin;
        float max = isX ? xMax : yMax;
        textPaint.setTextAlign(isX ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (int i = 0; i <= STEPS; i++) {
            float value = min + (max - min) * i / STEPS;
            String label = axis.getFormatter().a(value, axis);
            if (isX) {
                float x = toPixelX(plot, value);
                canvas.drawText(label, x, plot.bottom + 1.5f * t, textPaint);
                if (axis.isDrawGrid()) {
                    canvas.drawLine(x, plot.top, x, plot.bottom, linePaint);
                }
            } else {
                float y = toPixelY(plot, value);
                canvas.drawText(label, plot.left - t / 2, y + t / 3, textPaint);
                if (axis.isDrawGrid()) {
                    canvas.drawLine(plot.left, y, plot.right, y, linePaint);
                }
            }
        }
        if (axis.isDrawLine() && isX) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);
        } else if (axis.isDrawLine()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, linePaint);
        }
    }

    /** One row along the top: per data set a sample of the legend's form, then its label. */
    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float t = textPaint.getTextSize();
        float x = t;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.i(); i++) {
            EntrySet set = data.h(i);
            if (legend.getForm() == e_2.b_2.LINE) {
                paint.setColor(set.getColor());
                paint.setStrokeWidth(dp(2));
                canvas.drawLine(x, t, x + 1.5f * t, t, paint);
                x += 2 * t;
            }
            canvas.drawText(set.getLabel(), x, t + t / 3, textPaint);
            x += textPaint.measureText(set.getLabel()) + t;
        }
    }

    /** A tap (touch up) selects the entry nearest in x to it, over every data set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            RectF plot = plotArea();
            float x = xMin + (event.getX() - plot.left) / plot.width() * (xMax - xMin);
            k_2 nearest = null;
            int index = -1;
            for (int i = 0; data != null && i < data.i(); i++) {
                for (int j = 0; j < data.h(i).W(); j++) {
                    k_2 e = data.h(i).d0(j);
                    if (nearest == null || Math.abs(e.g() - x) < Math.abs(nearest.g() - x)) {
                        nearest = e;
                        index = i;
                    }
                }
            }
            if (nearest == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(nearest, new n.c_2(nearest.g(), nearest.getY(), index));
            }
        }
        return true;
    }
}
