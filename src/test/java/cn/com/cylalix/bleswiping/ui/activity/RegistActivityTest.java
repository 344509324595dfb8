/*
 * Tests of registration. askCode opens RegistActivity, types a phone number, taps the code button
 * and confirms the dialog that follows. The first test follows the register link from
 * LoginActivity and waits for the six-digit code to fill in. It then registers and logs in, and
 * checks the stored nickname and the starting points. The second test checks that a registered
 * phone gets a toast, no code on screen and no code in ServerState.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerState;

/** B4 register, reached from the login screen. */
public class RegistActivityTest extends AccountTestBase {

    private static RegistActivity askCode(String phone) {
        RegistActivity regist = open(RegistActivity.class);
        type(regist, "phone_input", phone);
        click(regist, "verify_code_btn");
        // The code request follows the positive button of the latest dialog, the confirmation
        // shown after verify_code_btn.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return regist;
    }

    @Test
    public void newUserRegistersAndLogsIn() {
        click(open(LoginActivity.class), "user_regist");
        assertEquals(RegistActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        RegistActivity regist = askCode("13912345678");
        // The code field is filled in for the user; its length reaching 6 shows that the server's
        // code has arrived.
        assertTrue(idleUntil(() -> text(regist, "verify_code_input").length() == 6, 5000));
        type(regist, "pwd_input", "abc123");
        type(regist, "nickname_input", "阿强");
        click(regist, "regist_btn");
        assertTrue(toastShown("注册成功，请登录", 5000));
        // A successful registration finishes the screen, leaving the user to log in.
        assertTrue(regist.isFinishing());

        login("13912345678", "abc123");
        assertEquals("阿强", storedUser().getNickName());
        // The points are read from the user stored at login: "10" for a new account.
        assertEquals("10", storedUser().getPoint());
    }

    @Test
    public void registeredPhoneGetsNoCode() {
        RegistActivity regist = askCode("13800138000");
        assertTrue(toastShown("该手机号已注册", 5000));
        assertEquals("", text(regist, "verify_code_input"));
        assertFalse(regist.isFinishing());
        // A null code means the server created no code at all for the registered number.
        assertNull(ServerState.code("13800138000"));
    }
}
