/*
 * Tests content screens reached from the main screen: the ad market list, the home banner, the
 * in-app browser, and the help, about and agreement pages, plus a picture-grid adapter. Helpers
 * read a screen's text, take the class of the next started intent, search a view tree for text and
 * find which tab fragment the main screen shows. Ads and banner pages come from the local test
 * server, so list and pager checks poll until the adapter holds the expected count.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.adapter.GridViewLoadAdapter;
import cn.com.cylalix.bleswiping.ui.fragment.BusRechargeFragment;
import cn.com.cylalix.bleswiping.ui.fragment.MyTabPointManagerFragment;

import org.junit.Test;

/** H3 ad market, H4 home banner, H5 in-app browser, H6 help, about and agreement. */
public class ContentTest extends AppTestBase {

    private static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(id(idName))).getText().toString();
    }

    /**
     * Expects a start within 500 ms and returns the started screen's class name for comparison.
     */
    private static String started() {
        return nextStarted(500).getComponent().getClassName();
    }

    /** Whether a text view under view ends with this text. */
    private static boolean shows(View view, String text) {
        // The search is depth-first. A TextView matches by suffix, and a group matches if any
        // child does, checked in order; any other view never matches.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().endsWith(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The tab fragment the main screen shows. */
    private static Class<?> shownTab(SLMMainActivity main) {
        // Returns the class of the first fragment that is not hidden, or null when every fragment
        // is hidden.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!tab.isHidden()) {
                return tab.getClass();
            }
        }
        return null;
    }

    @Test
    public void theAdMarketListsTheShopAdsAndOpensOneInTheBrowser() {
        SLMMainActivity main = open(SLMMainActivity.class);
        click(main, "layout_ad_market");
        AdMarketActivity market = open(AdMarketActivity.class, nextStarted(500));
        ListView list = market.findViewById(id("list_ad"));
        // The adapter appears only after the ad reply arrives, so the check waits for it and for
        // exactly two ads.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        // Builds the second row with no parent layout so its title view can be read directly.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("卡娃积分商城", ((TextView) second.findViewById(id("tv_ad_title"))).getText().toString());

        // Clicking position 1 must open the browser with the shop title and an address on the test
        // server that matches /files/adN.html.
        list.performItemClick(second, 1, 1);
        Intent browser = nextStarted(500);
        assertEquals(MyWebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("手环商城", browser.getStringExtra("title"));
        assertTrue(browser.getStringExtra("url"), browser.getStringExtra("url").matches("http://localhost:\\d+/files/ad\\d+\\.html"));
    }

    @Test
    public void theHomeBannerShowsTheServersAdsAndFollowsTheirLinks() {
        SLMMainActivity main = open(SLMMainActivity.class);
        ViewPager banner = main.findViewById(id("vp_banner"));
        assertTrue(idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4, 5000));
        PagerAdapter pages = banner.getAdapter();
        View[] page = new View[4];
        for (int i = 0; i < 4; i++) {
            // instantiateItem creates each page view directly, so the pages can be clicked without
            // scrolling the pager.
            page[i] = (View) pages.instantiateItem(banner, i);
        }

        page[0].performClick(); // 002
        assertEquals(BusRechargeFragment.class, shownTab(main));
        // Returns to the home tab, since the first page's click switched tabs away from it.
        click(main, "tab_home");
        page[1].performClick(); // 004
        assertEquals(MyTabPointManagerFragment.class, shownTab(main));
        page[2].performClick(); // 001
        assertEquals(FuwuActivity.class.getName(), started());
        page[3].performClick(); // a web page
        Intent web = nextStarted(500);
        assertEquals(MyWebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith(".html"));
    }

    @Test
    public void theBrowserShowsItsTitleAndLoadsItsAddress() {
        Intent intent = new Intent(app(), MyWebBrowserActivity.class).putExtra("title", "周末健步走")
                .putExtra("type", 4117).putExtra("url", "http://localhost:18080/files/event1.html");
        MyWebBrowserActivity browser = open(MyWebBrowserActivity.class, intent);
        assertEquals("周末健步走", text(browser, "titleTv"));
        assertEquals("http://localhost:18080/files/event1.html",
                shadowOf((WebView) browser.findViewById(id("webView"))).getLastLoadedUrl());
        click(browser, "back");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void helpAboutAndTheAgreementShow() {
        HelpActivity help = open(HelpActivity.class);
        // There are ten sections, 1 to 9 and A. Each starts collapsed, one click expands it and a
        // second collapses it again. n is passed as the assertion message so a failure names its
        // section.
        for (String n : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "A"}) {
            View content = help.findViewById(id("userhelp_hint" + n + "_content"));
            assertEquals(n, View.GONE, content.getVisibility());
            click(help, "userhelp_hint" + n);
            assertEquals(n, View.VISIBLE, content.getVisibility());
            click(help, "userhelp_hint" + n);
            assertEquals(n, View.GONE, content.getVisibility());
        }

        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("版本号：1.003.1027.0", text(about, "tv_version"));
        click(about, "layout_back");
        assertTrue(about.isFinishing());

        RegistActivity regist = open(RegistActivity.class);
        click(regist, "agreement_tv");
        ShualemeAgreementActivity agreement = open(ShualemeAgreementActivity.class, nextStarted(500));
        // The agreement's closing sentence is found by suffix anywhere under the decor view, so
        // the views around it do not affect the check.
        assertTrue(shows(agreement.getWindow().getDecorView(), "使用本应用即表示您同意以上条款。"));
        click(agreement, "layout_back");
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void aPictureGridGivenItsAddressesLaterShowsThem() {
        GridViewLoadAdapter grid = new GridViewLoadAdapter(app(), null);
        // A single empty address is enough for the adapter to build a row whose ItemImage is an
        // ImageView, even with a null parent.
        grid.setPicRes(new String[]{""});
        assertTrue(grid.getView(0, null, null).findViewById(id("ItemImage")) instanceof ImageView);
    }
}
