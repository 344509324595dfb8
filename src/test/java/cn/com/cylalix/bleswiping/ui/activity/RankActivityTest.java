package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.com.cylalix.bleswiping.ui.entity.RankEntity;

import org.junit.Test;

/** D5: the rank badge of SportActivity opens RankActivity with the day's rank over all users' uploads. */
public class RankActivityTest extends SportTestBase {

    private RankActivity openRank(int stepsToday, String badge) {
        login(USER, "123456");
        bandToday(connectBand(), stepsToday);
        SportActivity sport = openFromHome();
        assertTrue(idleUntil(() -> badge.equals(text(sport, "rankTv")), 8000));
        click(sport, "rankView");
        return openNext(RankActivity.class);
    }

    @Test
    public void ownRankAndTheListComeFromEveryonesUploads() {
        RankActivity rank = openRank(8000, "2");
        assertTrue(idleUntil(() -> "第2名".equals(text(rank, "tv_ranknum")), 5000));
        assertEquals("8000", text(rank, "tv_stepnum"));
        assertEquals("卡娃", text(rank, "tv_nickname"));
        ListView list = rank.findViewById(id("listview1"));
        assertEquals(3, list.getAdapter().getCount());
        RankEntity first = (RankEntity) list.getAdapter().getItem(0);
        assertEquals("小明", first.getUserName());
        assertEquals(12050, first.getStepNumber());
        assertEquals(8000, ((RankEntity) list.getAdapter().getItem(1)).getStepNumber());
    }

    @Test
    public void noStepsTodayIsNoRank() {
        RankActivity rank = openRank(0, "0");
        assertTrue(idleUntil(() -> "还未上传步数".equals(text(rank, "tv_ranknum")), 5000));
        assertEquals("0", text(rank, "tv_stepnum"));
        assertEquals(2, ((ListView) rank.findViewById(id("listview1"))).getAdapter().getCount());
    }
}
