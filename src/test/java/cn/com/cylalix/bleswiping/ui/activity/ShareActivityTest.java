/*
 * Tests of ShareActivity, opened by SportActivity's shareView. A logged-in user with 8000 steps
 * sees step, distance and calorie text matching the sport screen, plus a date line with the share
 * of users passed. Tapping share_to_wx finishes the screen and adds 5 points on the server. A
 * guest sees 匿名 and an empty date line.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import server.SportServerState;

/** D6: SportActivity's share opens ShareActivity with today's figures and rank; a share earns points on the server. */
public class ShareActivityTest extends SportTestBase {

    @Test
    public void aShareShowsTheRankAndEarnsPoints() {
        login(USER, "123456");
        bandToday(connectBand(), 8000);
        SportActivity sport = openFromHome();
        assertTrue(idleUntil(() -> "2".equals(text(sport, "rankTv")), 8000));
        click(sport, "shareView");
        ShareActivity share = openNext(ShareActivity.class);
        assertEquals("8000", text(share, "tv_step"));
        // Distance and calories are compared with the sport screen's own text rather than fixed
        // values, so both screens must format them alike.
        assertEquals(text(sport, "disTv"), text(share, "tv_kio"));
        assertEquals(text(sport, "calTv"), text(share, "tv_cal"));
        // second of three users with steps today
        String line = new SimpleDateFormat("MM月dd日").format(new Date()) + "超过了33%的用户";
        // Passing one of three users is 33.3%, which the line shows as 33%; the line appears only
        // once the rank query answers.
        assertTrue(idleUntil(() -> line.equals(text(share, "tv_date")), 5000));

        // The points are read before the share, so the check below covers only the 5 the share
        // adds.
        int points = SportServerState.points(USER);
        click(share, "share_to_wx");
        assertTrue(idleUntil(share::isFinishing, 5000));
        assertEquals(points + 5, SportServerState.points(USER));
    }

    @Test
    public void aGuestSharesAnonymouslyWithoutARank() {
        SportActivity sport = openFromHome();
        click(sport, "shareView");
        ShareActivity share = openNext(ShareActivity.class);
        // A guest triggers no request to wait for, so a fixed 500 ms idle lets the screen settle.
        idle(500);
        assertEquals("匿名", text(share, "tv_username"));
        assertEquals("", text(share, "tv_date"));
    }
}
