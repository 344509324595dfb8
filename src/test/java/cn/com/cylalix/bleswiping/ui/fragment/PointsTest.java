/*
 * Drives the points tab, the exchange-record screen, the daily sign-in and the point-mall browser
 * through the helpers of AppTestBase, logging in first wherever a screen needs a user. Each check
 * reads what the screens draw. The helpers text, row and rows read TextViews by resource name and
 * ask a list's adapter for its rows, and storedUser reads the user entity that
 * SharePreferencesUtil keeps. Server answers arrive asynchronously, so checks wait with idleUntil
 * before reading. Started activities are checked through nextStarted instead of being opened.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.MyWebBrowserActivity;
import cn.com.cylalix.bleswiping.ui.activity.PointRecordManagerActivity;
import cn.com.cylalix.bleswiping.ui.activity.PointRuleAcitivy;
import cn.com.cylalix.bleswiping.ui.activity.SLMMainActivity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** F1 points tab, F2 exchange records, F3 daily sign-in, F4 point mall. */
public class PointsTest extends AppTestBase {

    /**
     * Throws if the screen has no view of that name or if the view is not a TextView.
     */
    private static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(id(idName))).getText().toString();
    }

    /** A text of the list's row, as the list draws it. */
    private static String row(ListView list, int position, String idName) {
        // Passing null as the recycled view makes the adapter inflate a fresh row, so the text is
        // what the adapter binds for that position, whether or not the row is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id(idName))).getText().toString();
    }

    private static int rows(Activity screen) {
        ListView list = screen.findViewById(id("listview"));
        // A list with no adapter set yet counts as empty, so polling a row count before the data
        // arrives does not throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static UserEntity storedUser() {
        // Reads back the user stored under the entity's class; the expired-session test rewrites
        // this same entry.
        return (UserEntity) new SharePreferencesUtil(app()).getSharePreferences(UserEntity.class);
    }

    @Test
    public void thePointsTabShowsThePointsTheirHistoryAndTheExchanges() {
        login("13800138000", "123456");
        SLMMainActivity main = open(SLMMainActivity.class);
        click(main, "tab_wallet");
        // The list fills only after the server answers, so the row count is awaited before any row
        // is read.
        assertTrue(idleUntil(() -> rows(main) == 1, 5000));
        ListView list = main.findViewById(id("listview"));
        assertEquals("10", text(main, "point"));
        assertEquals("注册", row(list, 0, "name"));
        assertEquals("+10积分", row(list, 0, "point"));

        // The records tab reuses the same ListView held in list, so its first row changes from the
        // history entry to the exchange once the reply arrives.
        click(main, "records");
        assertTrue(idleUntil(() -> "兑换运动水杯".equals(row(list, 0, "name")), 5000));
        assertEquals("-5积分", row(list, 0, "point"));

        click(main, "pointRule");
        // The rule screen is only checked as started, not opened.
        assertEquals(PointRuleAcitivy.class.getName(), nextStarted(500).getComponent().getClassName());
    }

    @Test
    public void aGuestHasNoPointsAndIsSentToLogIn() {
        SLMMainActivity main = open(SLMMainActivity.class);
        click(main, "tab_wallet");
        // A guest's tab has nothing to wait for, so a fixed idle lets pending work run before the
        // zero values are checked.
        idle(300);
        assertEquals("0", text(main, "point"));
        assertEquals(0, rows(main));
        click(main, "pointShop");
        assertEquals(LoginActivity.class.getName(), nextStarted(500).getComponent().getClassName());
    }

    @Test
    public void theExchangeRecordsScreenListsThem() {
        login("13800138000", "123456");
        PointRecordManagerActivity records = open(PointRecordManagerActivity.class);
        assertTrue(idleUntil(() -> rows(records) == 1, 5000));
        ListView list = records.findViewById(id("listview"));
        assertEquals("兑换运动水杯", row(list, 0, "name"));
        // This screen shows the bare number of points, where the tab's row shows a signed amount
        // with a unit.
        assertEquals("5", row(list, 0, "points"));
    }

    @Test
    public void anExpiredSessionIsSentBackToTheLogin() {
        login("13800138000", "123456");
        UserEntity user = storedUser();
        // Saving the changed user back under the key UserEntity makes later requests carry the new
        // token; the server is expected to refuse it with a timeout toast and a jump to login.
        user.setToken("expired");
        new SharePreferencesUtil(app()).setSharePreferences(user, "UserEntity");
        open(PointRecordManagerActivity.class);
        assertTrue(toastShown("登陆超时，请退出重新登陆！", 5000));
        assertEquals(LoginActivity.class.getName(), nextStarted(500).getComponent().getClassName());
    }

    @Test
    public void theDailySignInAddsPointsShownOnThePointsTab() {
        login("13800138002", "123456");
        SLMMainActivity main = open(SLMMainActivity.class);
        // The sign-in label must first read as not yet signed in, which shows the day starts
        // without a sign-in for this account.
        assertTrue(idleUntil(() -> "签到领卡娃币".equals(text(main, "tv_sign_in")), 5000));
        click(main, "layout_sign_in");
        // The stored user is polled because its points change there once the server confirms: 10
        // before, plus the 5 of the sign-in, gives 15.
        assertTrue(idleUntil(() -> "15".equals(storedUser().getPoint()), 5000));
        assertEquals("今日已签到", text(main, "tv_sign_in"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(main, "tab_wallet");
        // The history now has two rows, and the new sign-in row heads the list above the earlier
        // one.
        assertTrue(idleUntil(() -> rows(main) == 2, 5000));
        assertEquals("15", text(main, "point"));
        ListView list = main.findViewById(id("listview"));
        assertEquals("签到", row(list, 0, "name"));
        assertEquals("+5积分", row(list, 0, "point"));
    }

    @Test
    public void aSecondSignInTheSameDayIsRefused() {
        login("13800138001", "123456");
        SLMMainActivity main = open(SLMMainActivity.class);
        // a double tap: both go out before the server has answered the first
        click(main, "layout_sign_in");
        click(main, "layout_sign_in");
        // One of the two taps is refused with this shorter message.
        assertTrue(toastShown("今天已经签到过了", 5000));
        assertTrue(idleUntil(() -> "15".equals(storedUser().getPoint()), 5000));
        // Once the points reach 15, a third tap draws a longer message than the one the double tap
        // drew.
        click(main, "layout_sign_in");
        assertTrue(toastShown("今天已经签到过了，明天再来哦！", 1000));
    }

    @Test
    public void thePointMallOpensItsSignedAddress() throws Exception {
        login("13800138000", "123456");
        // The title and the point-mall type are the extras MyWebBrowserActivity reads to build and
        // label the page.
        Intent intent = new Intent(app(), MyWebBrowserActivity.class).putExtra("title", "积分商城")
                .putExtra("type", MyWebBrowserActivity.TYPE_POINT_MALL);
        MyWebBrowserActivity mall = open(MyWebBrowserActivity.class, intent);
        assertEquals("积分商城", text(mall, "titleTv"));
        String url = shadowOf((WebView) mall.findViewById(id("webView"))).getLastLoadedUrl();
        // The address must carry the account's mobile, the fixed code, a 14-digit timestamp and a
        // 32-digit upper-case hex hash. The two groups capture the timestamp and the hash for the
        // check below.
        Matcher m = Pattern.compile("https://api\\.pointmall\\.example:8383/ugift/shop/jump\\?mobile=13800138000"
                + "&code=BLESWIPING01&timestamp=(\\d{14})&hashcode=([0-9A-F]{32})").matcher(url);
        assertTrue(url, m.matches());
        // The hash is recomputed over code, key, mobile, the captured timestamp and the word jump,
        // joined in that order as UTF-8. Any change to that order, or to the timestamp the page
        // sent, fails the match.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("BLESWIPING01" + "a3eb29dcdc814e82d89f9401ac237361"
                + "13800138000" + m.group(1) + "jump").getBytes(StandardCharsets.UTF_8));
        // %032X pads with leading zeros, so a digest whose first byte is below 0x10 still gives 32
        // digits instead of 31.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), m.group(2));
    }
}
