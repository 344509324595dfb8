/*
 * Tests password reset from the login screen against the test server, whose ServerState shows the
 * stored password after each attempt. A correct code changes the password; the old one then fails
 * and the new one logs in. A wrong code leaves it alone. The email check calls UserManager
 * directly and reads the JSON reply.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.cylalix.bleswiping.ui.manager.UserManager;

import org.json.JSONObject;
import org.junit.Test;

import server.ServerState;

/** B5 forgotten password, reached from the login screen. */
public class ForgetPwdActivityTest extends AccountTestBase {

    @Test
    public void resetPasswordLogsInAndTheOldOneFails() {
        click(open(LoginActivity.class), "forget_pwd_btn");
        ForgetPwdActivity forget = open(ForgetPwdActivity.class, nextStarted(1000));
        type(forget, "phone_input", "13800138001");
        click(forget, "verify_code_btn");
        // The screen fills the code field itself; reaching six characters shows the code has
        // arrived, and nothing is typed into it here.
        assertTrue(idleUntil(() -> text(forget, "verify_code_input").length() == 6, 5000));
        type(forget, "pwd_new", "new456");
        type(forget, "pwd_new2", "new456");
        click(forget, "reset_btn");
        assertTrue(toastShown("密码重置成功，请重新登录", 5000));
        assertTrue(forget.isFinishing());
        assertEquals("new456", ServerState.user("13800138001", "password"));

        LoginActivity old = open(LoginActivity.class);
        type(old, "usernameTxt", "13800138001");
        type(old, "pwdTxt", "123456");
        click(old, "vg_login");
        assertTrue(toastShown("用户名或密码错误", 5000));
        // login() with the new password must succeed, completing the check that only the new
        // password works.
        login("13800138001", "new456");
    }

    @Test
    public void wrongCodeKeepsThePassword() {
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        type(forget, "phone_input", "13800138000");
        // A code typed without requesting one must be refused, leaving the stored password at
        // 123456.
        type(forget, "verify_code_input", "000000");
        type(forget, "pwd_new", "new789");
        type(forget, "pwd_new2", "new789");
        click(forget, "reset_btn");
        assertTrue(toastShown("验证码错误", 5000));
        assertFalse(forget.isFinishing());
        assertEquals("123456", ServerState.user("13800138000", "password"));
    }

    @Test
    public void anEmailCheckIsSentToTheGivenAddress() throws Exception {
        String[] reply = new String[1];
        new UserManager().sendEmailVerify((code, entity) -> reply[0] = entity, "user@example.com", "2");
        assertTrue(idleUntil(() -> reply[0] != null, 5000));
        assertEquals("SUCCESS", new JSONObject(reply[0]).getString("returnCode"));
    }
}
