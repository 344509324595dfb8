/*
 * Checks the step and sleep analysis screens opened from SportActivity against totals the test
 * server computes. Private views are reached by reflection: tab() takes the week (pager2) or month
 * (pager3) tab, summary() reads the first text of a summary column, and bars() reads the chart's
 * per-day array. Each expected figure is a server total over a date range built from today and
 * monday(). Every check polls with idleUntil, since the screens load over the network and paging
 * must refetch the matching range.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.widget.StatscsView;
import cn.com.cylalix.bleswiping.widget.AnalysisTab.AnanlysisTabView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.SportServerState;

/** D4: StepActivity and SleepActivity from SportActivity, their week and month tabs against what the server holds. */
public class AnalysisDataActivityTest extends SportTestBase {

    private static AnanlysisTabView tab(AnalysisDataActivity screen, String week2OrMonth3) {
        return ReflectionHelpers.getField(screen, week2OrMonth3);
    }

    /** The summary under a tab's graph: steps, km, kcal or deep, light, awake. */
    private static String summary(AnanlysisTabView tab, int column) {
        // The centre item's first child holds one group per column, and each column's first child
        // is its TextView. Column 0 is therefore steps on step tabs and deep sleep on sleep tabs.
        ViewGroup texts = (ViewGroup) ((ViewGroup) tab.findViewById(id("id_circle_menu_item_center"))).getChildAt(0);
        return ((TextView) ((ViewGroup) texts.getChildAt(column)).getChildAt(0)).getText().toString();
    }

    /** The graph's bars: steps (step tabs) or deep sleep minutes (sleep tabs). */
    private static int[] bars(AnanlysisTabView tab) {
        View graph = ((ViewGroup) tab.findViewById(id("chart_test"))).getChildAt(0);
        // The same deepData field carries step counts on step tabs, so one reader serves both
        // kinds of tab.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(graph, "chart"), "deepData");
    }

    private static int sum(String what, LocalDate from, LocalDate to) {
        return SportServerState.total(USER, what, from, to);
    }

    private static LocalDate monday(LocalDate d) {
        // Steps back to the week's Monday. A Wednesday has day value 3, so two days are
        // subtracted; on a Monday nothing is subtracted.
        return d.minusDays(d.getDayOfWeek().getValue() - 1);
    }

    @Test
    public void stepWeeksAndMonthsComeFromTheServer() {
        login(USER, "123456");
        SportActivity sport = openFromHome();
        click(sport, "layout_step");
        StepActivity steps = openNext(StepActivity.class);
        assertEquals("运动", text(steps, "tv_analysis_title"));
        AnanlysisTabView week = tab(steps, "pager2"), month = tab(steps, "pager3");
        LocalDate today = LocalDate.now(), monday = monday(today);
        String thisWeek = String.valueOf(sum("steps", monday, today));
        assertTrue(idleUntil(() -> thisWeek.equals(summary(week, 0)), 5000));
        // Week bars are indexed from Monday as 0, so today's index is its day value minus one.
        // Month bars are indexed by day of month minus one.
        assertEquals(6800, bars(week)[today.getDayOfWeek().getValue() - 1]);
        String thisMonth = String.valueOf(sum("steps", today.withDayOfMonth(1), today));
        assertTrue(idleUntil(() -> thisMonth.equals(summary(month, 0)), 5000));
        assertEquals(6800, bars(month)[today.getDayOfMonth() - 1]);

        week.backListener();
        // Last week runs from the previous Monday to the Sunday before this Monday, seven full
        // days.
        String lastWeek = String.valueOf(sum("steps", monday.minusDays(7), monday.minusDays(1)));
        assertTrue(idleUntil(() -> lastWeek.equals(summary(week, 0)), 5000));
        week.forwardListener();
        assertTrue(idleUntil(() -> thisWeek.equals(summary(week, 0)), 5000));
        month.backListener();
        LocalDate first = today.withDayOfMonth(1);
        // Last month spans its own first day to the day before this month's first, so its length
        // follows the calendar.
        String lastMonth = String.valueOf(sum("steps", first.minusMonths(1), first.minusDays(1)));
        assertTrue(idleUntil(() -> lastMonth.equals(summary(month, 0)), 5000));
    }

    @Test
    public void sleepWeeksComeFromTheServer() {
        login(USER, "123456");
        SportActivity sport = openFromHome();
        click(sport, "sleepTab");
        click(sport, "layout_deep_sleep");
        SleepActivity sleep = openNext(SleepActivity.class);
        assertEquals("睡眠", text(sleep, "tv_analysis_title"));
        AnanlysisTabView week = tab(sleep, "pager2");
        LocalDate today = LocalDate.now();
        int deep = sum("deepTime", monday(today), today);
        // The sleep summary shows deep sleep as hours and minutes, so 150 minutes would read as 2
        // hours and 30 minutes.
        String shown = deep / 60 + "小时" + deep % 60 + "分钟";
        assertTrue(idleUntil(() -> shown.equals(summary(week, 0)), 5000));
        assertEquals(150, bars(week)[today.getDayOfWeek().getValue() - 1]);
    }

    @Test
    public void noMonthBeforeTheRegistrationIsAskedFor() {
        login(USER, "123456");
        SportActivity sport = openFromHome();
        click(sport, "layout_step");
        AnanlysisTabView month = tab(openNext(StepActivity.class), "pager3");
        // the user registered 60 days ago: at most three months back
        for (int i = 0; i < 4 && !"没有更早之前的数据".equals(ShadowToast.getTextOfLatestToast()); i++) {
            month.backListener();
            idle(300);
        }
        assertEquals("没有更早之前的数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChartOnAScreenDrawsItsBarsWithoutTitles() {
        StatscsView chart = new StatscsView(app());
        chart.updateDeeporStepData(new int[]{400, 800});
        chart.setShowChart(0);
        FrameLayout screen = new FrameLayout(app());
        screen.addView(chart);
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 400);
        screen.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
        // Drawing a laid-out chart fills pointArray with one entry per value, here two. Exact
        // 480×400 measure specs fix the chart's size before the draw.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(chart, "pointArray")).size());
    }
}
