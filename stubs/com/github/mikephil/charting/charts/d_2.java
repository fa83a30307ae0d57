// Stands in for the chart library the views were written against: the line chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import l.EntrySet;
import l.m_2;

/**
 * Draws each data set as a line through its entries in x order, with its circles if it has them.
 */
public class d_2 extends ChartView implements o.d_2 {
    public d_2(Context context) {
        super(context);
    }

    @Override
    protected void drawSet(Canvas canvas, RectF plot, EntrySet set) {
        m_2 line = (m_2) set;
        Path path = new Path();
        for (int i = 0; i < set.W(); i++) {
            float x = toPixelX(plot, set.d0(i).g());
            float y = toPixelY(plot, set.d0(i).getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(line.getLineWidth()));
        canvas.drawPath(path, paint);
        if (!line.isDrawCircles()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(line.getCircleColor());
        for (int i = 0; i < set.W(); i++) {
            canvas.drawCircle(toPixelX(plot, set.d0(i).g()), toPixelY(plot, set.d0(i).getY()),
                    dp(line.getCircleRadius()), paint);
        }
    }
}
