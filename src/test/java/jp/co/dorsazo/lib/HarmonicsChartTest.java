/*
 * Drives HarmonicsChartViewHelper through a tag created before each test, with one series added.
 * Entries go in through addEntry, and the tests read back entry counts and the y-axis maximum in
 * linear and log modes. They also cover how an x of 0 restarts the series, how sentinel values are
 * plotted and kept out of the range, and the tag's life through removal.
 */
package jp.co.dorsazo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class HarmonicsChartTest extends ChartTestBase {
    /**
     * Sentinel inputs: INVALID and VALUE_LO are plotted as 0, and OL is plotted unchanged but kept
     * out of the range.
     */
    private static final float INVALID = 9.999E33f, OL = 9E33f, VALUE_LO = 9e-27f;
    private int tag;
    private HarmonicsChartView v;

    @Before
    public void createChart() {
        tag = HarmonicsChartViewHelper.createChartView();
        v = lastChart(HarmonicsChartView.class);
        HarmonicsChartViewHelper.addSeries(tag, "V");
    }

    private void add(float x, float y) {
        HarmonicsChartViewHelper.addEntry(tag, x, y, 0);
    }

    @Test
    public void chartJob() {
        assertEquals(View.VISIBLE, v.getVisibility());
        add(0, 5);
        add(1, 7);
        // Two entries are counted after two adds.
        assertEquals(2, v.getData().h(0).W());
        HarmonicsChartViewHelper.setVisible(tag, false);
        HarmonicsChartViewHelper.setChartViewRect(tag, 1, 2, 300, 200);
        HarmonicsChartViewHelper.setBackgroundTransparent(tag);
        assertHiddenPlacedTransparent(v);
        HarmonicsChartViewHelper.clear(tag);
        assertEquals(0, v.getData().h(0).W());
        HarmonicsChartViewHelper.removeChartView(tag);
        assertNull(v.getParent());
        add(2, 1); // the dead tag is ignored
        assertEquals(0, v.getData().h(0).W());
        // Tags keep counting up after removal and are never reused.
        assertEquals(tag + 1, HarmonicsChartViewHelper.createChartView());
    }

    @Test
    public void xZeroEmptiesTheSeriesAndResetsTheRange() {
        add(0, 47);
        add(1, 30);
        // In linear mode a largest value of 47 gives a maximum of 60.
        assertEquals(60f, v.getYChartMax(), 0);
        // An x of 0 drops the earlier entries, so the maximum is worked out again from 2 alone,
        // giving 3.
        add(0, 2);
        assertEquals(1, v.getData().h(0).W());
        assertEquals(3f, v.getYChartMax(), 0);
    }

    @Test
    public void maxGetsHeadroomAndRoundsUpInLinearAndLogMode() {
        add(0, 5);
        // Headroom and rounding take 5 to 6 and 47 to 60 in linear mode.
        assertEquals(6f, v.getYChartMax(), 0);
        add(1, 47);
        assertEquals(60f, v.getYChartMax(), 0);
        HarmonicsChartViewHelper.setLogMode(tag, true);
        add(0, 47);
        // In log mode a value of 47 is stored as log10(47) + 1, and the maximum becomes log10(90)
        // + 1; for a value of 5 it becomes log10(8) + 1.
        assertEquals(Math.log10(47) + 1, v.getData().h(0).d0(0).getY(), 1e-5);
        assertEquals(Math.log10(90) + 1, v.getYChartMax(), 1e-5);
        add(0, 5);
        assertEquals(Math.log10(8) + 1, v.getYChartMax(), 1e-5);
    }

    @Test
    public void sentinelsArePlottedAsZeroOrKeptOutOfTheRange() {
        add(0, INVALID);
        add(1, VALUE_LO);
        HarmonicsChartViewHelper.setLogMode(tag, true);
        add(2, OL);
        add(3, INVALID);
        assertEquals(0f, v.getData().h(0).d0(0).getY(), 0);
        assertEquals(0f, v.getData().h(0).d0(1).getY(), 0);
        assertEquals(OL, v.getData().h(0).d0(2).getY(), 0);
        assertEquals(0f, v.getData().h(0).d0(3).getY(), 0);
        // With every plotted value 0 and OL left out, the maximum is 1.
        assertEquals(1f, v.getYChartMax(), 0);
    }
}
