/*
 * Tests phone login and third-party login against the test server. Phone login is checked end to
 * end from the "my" tab: the main screen starts LoginActivity for a result, the test hands that
 * result back, and the nickname appears. An account the server does not know opens RelatedActivity
 * with its details. Once linked to a phone with a server-issued code, the same account logs in at
 * once. Stored user data and ServerState show what each path saved.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerState;

/** B1 log in, B2 third-party login, B3 linking a third-party account to a phone. */
public class LoginActivityTest extends AccountTestBase {

    @Test
    public void loginFromTheMyMenuShowsTheNickname() {
        ActivityController<SLMMainActivity> main = Robolectric.buildActivity(SLMMainActivity.class).setup();
        click(main.get(), "tab_setting");
        assertEquals("游客", text(main.get(), "tv_username"));
        click(main.get(), "iv_photo");
        // The photo click starts LoginActivity for a result. The request is kept so the result can
        // be handed back to the same main screen.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());

        // The main screen is paused while login runs and resumed only after it receives the
        // result, following the platform's order.
        main.pause();
        LoginActivity login = open(LoginActivity.class, request.intent);
        type(login, "usernameTxt", "13800138001");
        type(login, "pwdTxt", "123456");
        click(login, "vg_login");
        assertTrue(idleUntil(login::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("小明", storedUser().getNickName());
        assertEquals(ServerState.user("13800138001", "token"), storedUser().getToken());

        // Delivers the login's result intent to the main screen; resuming it then shows the stored
        // nickname.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        main.resume();
        assertEquals("小明", text(main.get(), "tv_username"));
    }

    @Test
    public void wrongInputIsRefusedWithItsReason() {
        LoginActivity login = open(LoginActivity.class);
        // A number starting with 12 fails the phone-number check; the next attempt fails the
        // length rule with a five-character password.
        type(login, "usernameTxt", "12800138000");
        type(login, "pwdTxt", "123456");
        click(login, "vg_login");
        assertTrue(toastShown("请输入合法的手机号", 1000));
        type(login, "usernameTxt", "13800138000");
        type(login, "pwdTxt", "12345");
        click(login, "vg_login");
        assertTrue(toastShown("密码不能少于6位", 1000));
        type(login, "pwdTxt", "654321");
        click(login, "vg_login");
        assertTrue(toastShown("用户名或密码错误", 5000));
        assertFalse(login.isFinishing());
        // None of the refused attempts stores a token.
        assertNull(storedUser().getToken());
    }

    @Test
    public void unknownThirdPartyAccountIsSentToLinkIt() {
        LoginActivity login = open(LoginActivity.class);
        click(login, "qq_login");
        Intent related = nextStarted(5000);
        assertNotNull(related);
        assertEquals(RelatedActivity.class.getName(), related.getComponent().getClassName());
        // "2" is the type passed for the QQ button, along with a generated openid and a nickname
        // prefixed qq_.
        assertEquals("2", related.getStringExtra("type"));
        assertNotNull(related.getStringExtra("openid"));
        assertTrue(related.getStringExtra("nickName").startsWith("qq_"));
        assertEquals("男", related.getStringExtra("gender"));
        assertNull(storedUser().getToken());
    }

    @Test
    public void thirdPartyLoginWithoutNetworkSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the login stops at a toast and starts no screen within 300 ms.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = open(LoginActivity.class);
        click(login, "qq_login");
        assertTrue(toastShown("网络连接异常，请检查网络", 1000));
        assertNull(nextStarted(300));
    }

    @Test
    public void linkedThirdPartyAccountLogsIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, "weibo_login");
        RelatedActivity related = open(RelatedActivity.class, nextStarted(5000));
        type(related, "phone_input", "13800138002");
        click(related, "verify_code_btn");
        // Accepts the confirm dialog shown before the code is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toastShown("获取验证码成功！", 5000));
        // The button counts down once a code is out, so a label ending in the seconds suffix shows
        // the timer started.
        assertTrue(idleUntil(() -> text(related, "verify_code_btn").endsWith("秒"), 2500));
        // The code is read from the server's state, the same code it sent.
        type(related, "verify_code_input", ServerState.code("13800138002"));
        click(related, "Btn_login");

        Intent next = nextStarted(5000);
        assertEquals(SLMMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(related.isFinishing());
        assertEquals("13800138002", storedUser().getUserName());
        assertNotNull(ServerState.linked("13800138002", "3"));

        // the same account again: now known, it logs in at once
        new SharePreferencesUtil(app()).removeSharePreferences(null, "UserEntity");
        LoginActivity again = open(LoginActivity.class);
        click(again, "weibo_login");
        assertTrue(idleUntil(again::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("小红", storedUser().getNickName());
    }

    @Test
    public void linkingWithAWrongCodeIsRefused() {
        Intent intent = new Intent(app(), RelatedActivity.class).putExtra("type", "1").putExtra("openid", "wx-x")
                .putExtra("nickName", "weixin_x").putExtra("picture", "").putExtra("gender", "女");
        RelatedActivity related = open(RelatedActivity.class, intent);
        type(related, "phone_input", "13800138000");
        type(related, "verify_code_input", "000000");
        click(related, "Btn_login");
        assertTrue(toastShown("登陆失败！验证码错误", 5000));
        assertFalse(related.isFinishing());
        // A refused link leaves no record for the phone under type "1", the type this intent
        // carries.
        assertNull(ServerState.linked("13800138000", "1"));
    }
}
