// Stands in for the chart library the views were written against: the bar chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import l.EntrySet;
import l.k_2;

/** Draws each entry as a bar from 0, or from the nearer end of the y range, to its y. */
public class a_2 extends ChartView {
    public a_2(Context context) {
        super(context);
    }

    @Override
    protected void drawSet(Canvas canvas, RectF plot, EntrySet set) {
        paint.setStyle(Paint.Style.FILL);
        float base = toPixelY(plot, Math.max(getYChartMin(), Math.min(0, getYChartMax())));
        for (int i = 0; i < set.W(); i++) {
            k_2 e = set.d0(i);
            float top = toPixelY(plot, e.getY());
            canvas.drawRect(toPixelX(plot, e.g() - BAR_WIDTH / 2), Math.min(top, base),
                    toPixelX(plot, e.g() + BAR_WIDTH / 2), Math.max(top, base), paint);
        }
    }
}
