/*
 * Tests for the "my" tab of the main screen, for guests and for logged-in users. `myMenu` builds
 * the main screen and selects the tab. `tapAsGuestAndLogIn` taps an entry as a guest and checks
 * that it asks for login. It then runs the login screen and hands its result back in the
 * platform's order, so the tests can see whether the menu goes on to the tapped entry.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.activity.AboutUsActivity;
import cn.com.cylalix.bleswiping.ui.activity.DesManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.DeviceManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.HelpActivity;
import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.MsgManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.PointRecordManagerActivity;
import cn.com.cylalix.bleswiping.ui.activity.SLMMainActivity;
import cn.com.cylalix.bleswiping.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A6: the "my" menu of the main screen. */
public class MyMenuTest extends AppTestBase {

    private static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(id(idName))).getText().toString();
    }

    /**
     * Each call builds a new, fully set-up main screen.
     */
    private static ActivityController<SLMMainActivity> myMenu() {
        ActivityController<SLMMainActivity> main = Robolectric.buildActivity(SLMMainActivity.class).setup();
        click(main.get(), "tab_setting");
        return main;
    }

    /** Taps the entry as a guest and answers the login screen it opens, as the platform would. */
    private static void tapAsGuestAndLogIn(ActivityController<SLMMainActivity> main, String entry, boolean logIn) {
        click(main.get(), entry);
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // The login request carries the tapped entry's view id as "OperateID", which is how the
        // menu knows where to go after login.
        assertEquals(id(entry), request.intent.getIntExtra("OperateID", 0));
        // Cleared so that later `nextStarted` calls see only what the menu starts after the login
        // result.
        shadowOf(app()).clearNextStartedActivities();
        // Paused and stopped because the login screen covers the menu.
        main.pause().stop();
        Activity login = open(LoginActivity.class, request.intent);
        if (logIn) {
            type(login, "usernameTxt", "13800138000");
            type(login, "pwdTxt", "123456");
            click(login, "vg_login");
            // Login talks to the server, so the screen is waited on until it finishes.
            assertTrue(idleUntil(login::isFinishing, 8000));
        } else {
            // Leaving the login screen gives the menu its result without a login.
            click(login, "close_app");
        }
        // Restart, then the result, then resume: as the platform does, the result arrives before
        // the menu resumes.
        main.restart();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        main.resume();
        idle(100);
    }

    @Test
    public void aGuestLogsInFromAnEntryAndGoesOnToItsScreen() {
        ActivityController<SLMMainActivity> main = myMenu();
        // "游客" is the name shown to a guest.
        assertEquals("游客", text(main.get(), "tv_username"));

        tapAsGuestAndLogIn(main, "vg_menu_location", true);

        assertEquals(DesManageActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        // Nothing else is started within 300 ms, so the entry opened its screen only once.
        assertNull("opened once", nextStarted(300));
        assertEquals("卡娃", text(main.get(), "tv_username"));
    }

    @Test
    public void aGuestWhoLeavesTheLoginStaysOnTheMenu() {
        ActivityController<SLMMainActivity> main = myMenu();

        tapAsGuestAndLogIn(main, "vg_menu_message_yellow", false);

        // After leaving the login screen, the entry opens nothing.
        assertNull(nextStarted(300));
        assertEquals("游客", text(main.get(), "tv_username"));
    }

    @Test
    public void aUserSeesTheirNameAndEachEntryOpensItsScreen() {
        login("13800138001", "123456");
        SLMMainActivity main = myMenu().get();
        assertEquals("小明", text(main, "tv_username"));

        // Each menu entry's view id paired with the screen it must start; "iv_photo" opens the
        // profile.
        Object[][] entries = {{"vg_menu_location", DesManageActivity.class}, {"vg_menu_message_yellow", MsgManageActivity.class},
                {"vg_menu_exchange_record", PointRecordManagerActivity.class},
                {"vg_menu_management_device", DeviceManageActivity.class}, {"iv_photo", UserInfoActivity.class},
                {"vg_menu_aboutus", AboutUsActivity.class}, {"vg_menu_help", HelpActivity.class}};
        for (Object[] entry : entries) {
            click(main, (String) entry[0]);
            // The entry's id is the failure message, so a failing assertion names the entry.
            assertEquals(entry[0].toString(), ((Class<?>) entry[1]).getName(), nextStarted(500).getComponent().getClassName());
        }

        // The points entry starts no screen; it switches to the points tab fragment.
        click(main, "vg_menu_points");
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only the points fragment may be visible; every other fragment must be hidden.
            assertEquals(tab.getClass().getSimpleName(), tab instanceof MyTabPointManagerFragment, !tab.isHidden());
        }
    }
}
