/*
 * These tests use the wave chart through its helper, keyed by a tag, with series "A" created in
 * setup. They check the life cycle of a tag and the tap report. They also show that the x range
 * runs from 0 to the latest x, that an entry at x = 0 restarts the series, and that clear keeps
 * both series and the y range.
 */
package jp.co.dorsazo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class WaveChartTest extends ChartTestBase {
    private int tag;
    private WaveChartView v;

    @Before
    public void createChart() {
        tag = WaveChartViewHelper.createChartView();
        v = lastChart(WaveChartView.class);
        WaveChartViewHelper.addSeries(tag, "A");
    }

    private void add(float x, float y) {
        WaveChartViewHelper.addEntry(tag, x, y, 0);
    }

    @Test
    public void chartJob() {
        WaveChartViewHelper.setChartViewRect(tag, 1, 2, 300, 200);
        add(0, 1);
        add(10, 2);
        // W() counts the entries of series 0.
        assertEquals(2, v.getData().h(0).W());
        assertEquals("xMin: 0.0, xMax: 10.0, yMin: 0.0, yMax: 3.0", tap(v, 299, "MIN MAX"));
        WaveChartViewHelper.setVisible(tag, false);
        WaveChartViewHelper.setBackgroundTransparent(tag);
        assertHiddenPlacedTransparent(v);
        WaveChartViewHelper.removeChartView(tag);
        assertNull(v.getParent());
        add(20, 1); // the dead tag is ignored
        assertEquals(2, v.getData().h(0).W());
        assertEquals(tag + 1, WaveChartViewHelper.createChartView());
    }

    @Test
    public void xRangeSpansZeroToTheLatestXAndXZeroEmptiesTheSeries() {
        add(0, 1);
        add(10, 2);
        // The last x added sets the x max, even when it is lower than an earlier one, so the max
        // becomes 5 rather than 10.
        add(5, 1);
        assertEquals(0f, v.getXChartMin(), 0);
        assertEquals(5f, v.getXChartMax(), 0);
        add(0, 1);
        // An entry at x = 0 empties the series and is then added, which leaves exactly one entry.
        assertEquals(1, v.getData().h(0).W());
        assertEquals(0f, v.getXChartMax(), 0);
    }

    @Test
    public void clearEmptiesEverySeriesButKeepsThemAndTheRange() {
        WaveChartViewHelper.addSeries(tag, "B");
        add(1, 10);
        // Index 1 is series B, created just above.
        WaveChartViewHelper.addEntry(tag, 1, -5, 1);
        WaveChartViewHelper.clear(tag);
        assertEquals(2, v.getData().i());
        assertEquals(0, v.getData().h(0).W() + v.getData().h(1).W());
        // The range of 10 * 1.2 = 12 and -5 * 1.2 = -6 survives the clear.
        assertEquals(12f, v.getYChartMax(), 1e-4);
        assertEquals(-6f, v.getYChartMin(), 1e-4);
    }
}
