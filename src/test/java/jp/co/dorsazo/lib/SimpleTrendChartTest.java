/*
 * These tests drive one trend chart only through the static helper calls, keyed by the integer tag
 * the helper returns, and then read the view's data, axes and ranges directly to check the result.
 * Each test starts from a fresh chart made in createChart. The cases cover the full life cycle of
 * a tag, PF mode, y headroom, time labels on the x axis, replacement of an entry at the same x,
 * and nested update batches.
 */
package jp.co.dorsazo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;

public class SimpleTrendChartTest extends ChartTestBase {
    private int tag;
    private SimpleTrendChartView v;

    @Before
    public void createChart() {
        // The view built by this call is then looked up by its class, so both fields refer to the
        // same chart.
        tag = SimpleTrendChartViewHelper.createChartView();
        v = lastChart(SimpleTrendChartView.class);
    }

    private void add(float x, float y) {
        // Every entry goes to series 0, which the tests create first with addSeries.
        SimpleTrendChartViewHelper.addEntry(tag, x, y, 0);
    }

    @Test
    public void chartJob() {
        SimpleTrendChartViewHelper.setChartViewRect(tag, 1, 2, 300, 200);
        SimpleTrendChartViewHelper.addSeries(tag, "A");
        // With no entries yet, ChartView.onTouchEvent finds no nearest entry, so the tap reports
        // that nothing was selected.
        assertEquals("Nothing selected.", tap(v, 10, "Nothing selected"));
        add(0, 1);
        add(10, 2);
        assertEquals(2, v.getEntryCount());
        // Pixel 299 of a 300-wide rect is at the right edge of the 0..10 x range, so the nearest
        // entry is the second one, at x = 10.
        assertEquals(v.getData().h(0).d0(1).toString(), tap(v, 299, "Entry selected"));
        SimpleTrendChartViewHelper.setVisible(tag, false);
        SimpleTrendChartViewHelper.setBackgroundTransparent(tag);
        assertHiddenPlacedTransparent(v);
        SimpleTrendChartViewHelper.removeChartView(tag);
        assertNull(v.getParent());
        add(20, 1); // the dead tag is ignored
        assertEquals(2, v.getEntryCount());
        // Tags are handed out in sequence, and a removed tag is not given out again.
        assertEquals(tag + 1, SimpleTrendChartViewHelper.createChartView());
    }

    @Test
    public void pfModeShiftsValuesTowardZeroAndLabelsThemBack() {
        SimpleTrendChartViewHelper.setPFMode(tag, true);
        SimpleTrendChartViewHelper.addSeries(tag, "PF");
        add(0, 0.8f);
        add(1, -0.8f);
        add(2, 1);
        String[] labels = {"+0.800", "-0.800", "1.000"};
        for (int i = 0; i < 3; i++) {
            float y = v.getData().h(0).d0(i).getY();
            // The axis formatter and the set's value formatter must both turn the stored y back
            // into the label for the value that was added.
            assertEquals(labels[i], v.getAxisLeft().getFormatter().a(y, v.getAxisLeft()));
            assertEquals(labels[i], v.getData().h(0).getValueFormatter().d(y));
        }
        // The value 0.8 is stored as 0.8 - 1 = -0.2, while the y range stays fixed at -1..1.
        assertEquals(-0.2f, v.getData().h(0).d0(0).getY(), 1e-6);
        assertEquals(-1f, v.getYChartMin(), 0);
        assertEquals(1f, v.getYChartMax(), 0);
    }

    @Test
    public void rangeGetsTwentyPercentHeadroomBothWaysAndNeverNarrows() {
        SimpleTrendChartViewHelper.addSeries(tag, "A");
        add(0, 50);
        add(1, -5);
        add(2, 10);
        // The range is 50 * 1.2 = 60 on top and -5 * 1.2 = -6 below; adding 10 afterwards leaves
        // both limits unchanged.
        assertEquals(60f, v.getYChartMax(), 1e-4);
        assertEquals(-6f, v.getYChartMin(), 1e-4);
    }

    @Test
    public void xLabelsAreTimesAfterTheBaseAndABadPatternThrows() {
        SimpleTrendChartViewHelper.setBaseDatetime(tag, "2020-01-02 03:04:05", "yyyy-MM-dd HH:mm:ss");
        SimpleTrendChartViewHelper.setBaseDatetime(tag, "garbage", "yyyy-MM-dd");
        // The garbage date left the base at 03:04:05, so x = 65 is read as 65 seconds later,
        // giving 03:05:10.
        assertEquals("03:05:10", v.getXAxis().getFormatter().a(65, v.getXAxis()));
        assertThrows(IllegalArgumentException.class,
                () -> SimpleTrendChartViewHelper.setBaseDatetime(tag, "x", "bad"));
    }

    @Test
    public void anEntryReplacesTheOneAtTheSameX() {
        SimpleTrendChartViewHelper.addSeries(tag, "A");
        add(0, 1);
        add(10, 2);
        add(20, 3);
        add(10, 5);
        // The second x = 10 entry replaced the first one, so the count stays at 3.
        assertEquals(3, v.getEntryCount());
        add(30, 4);
        assertEquals(4, v.getEntryCount());
    }

    @Test
    public void refreshesWaitForTheOutermostEndUpdating() {
        SimpleTrendChartViewHelper.addSeries(tag, "A");
        SimpleTrendChartViewHelper.beginUpdating(tag);
        SimpleTrendChartViewHelper.beginUpdating(tag);
        add(5, 1);
        // ChartView keeps its ranges from the last notifyDataSetChanged, so the x max stays 0
        // until a refresh happens.
        assertEquals(0f, v.getXChartMax(), 0);
        SimpleTrendChartViewHelper.endUpdating(tag);
        assertEquals(0f, v.getXChartMax(), 0);
        SimpleTrendChartViewHelper.endUpdating(tag);
        // Only the outermost endUpdating refreshes the chart, which picks up the entry at x = 5.
        assertEquals(5f, v.getXChartMax(), 0);
    }
}
