package cn.com.cylalix.bleswiping.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.activity.DesManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.SLMMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MyMenuTest extends AppTestBase {

    @Test
    public void aGuestLogsInFromAnEntryAndGoesOnToItsScreen() {
        SLMMainActivity main = open(SLMMainActivity.class);
        click(main, "tab_setting");
        idle(100);
        assertEquals("游客", ((TextView) main.findViewById(id("tv_username"))).getText().toString());
        click(main, "vg_menu_location");
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, forLogin.intent);
        type(login, "usernameTxt", "13800138000");
        type(login, "pwdTxt", "123456");
        click(login, "vg_login");
        assertTrue(idleUntil(login::isFinishing, 5000));
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(main).receiveResult(forLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        Intent next = nextStarted(1000);
        assertNotNull(next);
        assertEquals(DesManageActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("NEXT " + nextStarted(500)+ nextStarted(500));
    }
}
