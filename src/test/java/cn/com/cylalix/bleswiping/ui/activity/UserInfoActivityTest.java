/*
 * Tests for the profile screen and the screens it opens, run under Robolectric against a local
 * test server whose stored state (`ServerState`) the assertions read back. Each test logs in as a
 * seeded account and drives the UI through the base-class helpers: it clicks views by id name,
 * types into them, and waits on the server, toasts or started intents. The `pick` and
 * `chooseAvatar` helpers wrap the two multi-step flows. `pick` drives a picker popup.
 * `chooseAvatar` runs the avatar menu, feeds a fake album result and opens the resulting crop
 * screen. Because Robolectric never returns activity results by itself, the tests pass them back
 * by hand with `receiveResult`.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.com.cylalix.bleswiping.ui.crop.ClipImageActivity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.FastLoginManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;
import server.ServerState;

/** The profile screen and what it opens: B6 profile, B7 security phone, B8 nickname, B9 password, B10 log out, B11 bind. */
public class UserInfoActivityTest extends AccountTestBase {

    /** Opens a picker row, turns its wheels to the values and confirms; waits until the server has the field. */
    private void pick(Activity screen, String row, String account, String field, String saved, int... wheels) {
        click(screen, row);
        // The picker is read from whatever popup window the application showed last, so the click
        // above must be what opened it.
        ViewGroup popup = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup's child 1 holds the wheels and child 0 holds the button bar, whose child 1 is
        // the confirm button.
        ViewGroup columns = (ViewGroup) popup.getChildAt(1);
        // `w` counts only the `NumberPicker` children, so the `wheels` values go to the pickers in
        // order and any other views between them are skipped. `wheels` needs at least one value
        // per picker, or the array index throws.
        for (int i = 0, w = 0; i < columns.getChildCount(); i++) {
            if (columns.getChildAt(i) instanceof NumberPicker) {
                ((NumberPicker) columns.getChildAt(i)).setValue(wheels[w++]);
            }
        }
        ((ViewGroup) popup.getChildAt(0)).getChildAt(1).performClick();
        // The field name doubles as the failure message. The comparison is against the server's
        // stored text, not the wheel value: the height wheel is set to 55 and must be saved as
        // "175".
        assertTrue(field, idleUntil(() -> saved.equals(ServerState.user(account, field)), 5000));
        settle(); // the profile is read back (1103) before the next change
    }

    /** A picture in the album. */
    private static File picture() throws IOException {
        // The file has a fixed name in the app's files directory, so each call overwrites the
        // previous picture.
        File file = new File(app().getFilesDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 300×200 bitmap is blank but gives a non-empty PNG for the crop screen to load;
            // PNG is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Chooses a file in the album through the avatar menu; returns the crop screen the profile opened. */
    private static ClipImageActivity chooseAvatar(UserInfoActivity info, File file) {
        return chooseAvatar(info, Uri.fromFile(file), file);
    }

    /**
     * `picked` may be a content URI that differs from `file`. The profile screen must still
     * resolve it to the file's path, which the crop intent's "path" extra is checked against.
     */
    private static ClipImageActivity chooseAvatar(UserInfoActivity info, Uri picked, File file) {
        click(info, "iv_photo");
        // The album entry is `btn2` in the popup that the avatar tap opens.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id("btn2")).performClick();
        IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // No gallery app runs, so the album's OK result carrying the picked URI is delivered to
        // the profile screen by hand.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(file.getPath(), crop.intent.getStringExtra("path"));
        // The crop screen is built from the very intent the profile screen started, so it sees the
        // same "path" extra.
        return open(ClipImageActivity.class, crop.intent);
    }

    @Test
    public void profileIsEditedWithThePickersAndTheAvatar() throws IOException {
        login("13800138001", "123456");
        UserInfoActivity info = open(UserInfoActivity.class);
        settle(); // the screen reads the profile (1103) when it opens; its reply would overwrite a change made meanwhile
        assertEquals("小明", text(info, "tv_id"));
        assertEquals("未设置", text(info, "tv_height"));

        // Wheel position 0 of the sex picker must be stored as "男".
        pick(info, "vg_menu_sex", "13800138001", "gender", "男", 0);
        pick(info, "vg_menu_bodyheight", "13800138001", "height", "175", 55);
        pick(info, "vg_menu_weight", "13800138001", "weight", "60", 25);
        pick(info, "vg_menu_birthday", "13800138001", "birthday", "1990-05-20", 1990, 5, 20);
        // Only one success toast is checked, after all four edits.
        assertTrue(toastShown("修改成功", 1000));
        assertEquals("175cm", text(info, "tv_height"));
        assertEquals("60kg", text(info, "tv_weight"));
        assertEquals("1990-05-20", text(info, "tv_birthday"));
        // The locally stored user is updated as well as the server.
        assertEquals("男", storedUser().getGender());

        ClipImageActivity clip = chooseAvatar(info, picture());
        click(clip, "okView");
        assertTrue(clip.isFinishing());
        // The crop screen's result code and intent are handed back to the profile screen, which
        // then uploads the cropped file.
        shadowOf(info).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        String cropped = shadowOf(clip).getResultIntent().getStringExtra("crop_image");
        // The cropped image must exist on disk and be non-empty, not just be named in the result.
        assertTrue(new File(cropped).length() > 0);
        // The server stores the local cropped path as the picture, and the stored user ends up
        // with the same value.
        assertTrue(idleUntil(() -> cropped.equals(ServerState.user("13800138001", "picture")), 5000));
        assertEquals(cropped, storedUser().getPicture());
    }

    @Test
    public void aPictureFromAGalleryAppIsCroppedFromItsFile() throws IOException {
        login("13800138001", "123456");
        File file = picture();
        Uri picked = Uri.parse("content://gallery.example/images/7"); // a gallery app's own provider
        // The cursor stands in for the gallery's provider row; its `_data` column carries the real
        // file path that the profile screen must look up.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
        row.setResults(new Object[][]{{7L, file.getName(), file.getPath()}});
        // Registering the cursor for `picked` makes the resolver answer queries on that URI with
        // this single row.
        shadowOf(app().getContentResolver()).setCursor(picked, row);
        // The path check inside `chooseAvatar` is the assertion here: the content URI must be
        // resolved to `file.getPath()`.
        chooseAvatar(open(UserInfoActivity.class), picked, file);
    }

    @Test
    public void profileWithoutHeightAndWithADecimalWeightOpens() {
        login("13800138001", "123456");
        UserEntity user = storedUser();
        // Writing the altered user back to prefs before opening makes the screen read a missing
        // height and a decimal weight.
        user.setHeight(null);
        user.setWeight("60.5");
        new SharePreferencesUtil(app()).setSharePreferences(user, "UserEntity");
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("未设置", text(info, "tv_height"));
        // A decimal weight is shown exactly as stored, without the "kg" suffix that the picker-set
        // weight in the first test gets.
        assertEquals("60.5", text(info, "tv_weight"));
    }

    @Test
    public void cancelledCropLeavesTheAvatar() throws IOException {
        login("13800138001", "123456");
        UserInfoActivity info = open(UserInfoActivity.class);
        // The avatar before the change, to prove the cancel touches neither the local user nor the
        // server.
        String avatar = ServerState.user("13800138001", "picture");
        ClipImageActivity clip = chooseAvatar(info, picture());
        click(clip, "cancelView");
        assertTrue(clip.isFinishing());
        shadowOf(info).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // Waits for any work the returned result might start before checking that nothing changed.
        settle();
        assertEquals(avatar, storedUser().getPicture());
        assertEquals(avatar, ServerState.user("13800138001", "picture"));
    }

    @Test
    public void securityPhoneIsBoundWithTheSmsCode() {
        login("13800138000", "123456");
        click(open(UserInfoActivity.class), "vg_menu_phone");
        SettingPhoneNumActivity phone = open(SettingPhoneNumActivity.class, nextStarted(1000));
        type(phone, "phone_input", "13912340000");
        click(phone, "verify_code_btn");
        // Sending the code first asks for confirmation in an alert; the positive button lets the
        // request go out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> ServerState.code("13912340000") != null, 5000));
        // The code is taken from the test server, which records the code it issued for the number.
        type(phone, "verify_code_input", ServerState.code("13912340000"));
        click(phone, "bindBtn");
        assertTrue(toastShown("绑定手机号成功!", 5000));
        assertTrue(phone.isFinishing());
        assertEquals("13912340000", ServerState.user("13800138000", "telephone"));
        // A fresh profile screen must show the bound number read from the stored user.
        assertEquals("13912340000", text(open(UserInfoActivity.class), "tv_phone"));
    }

    @Test
    public void securityPhoneWithAWrongCodeIsRefused() {
        login("13800138000", "123456");
        // The bind screen is opened directly, without the profile screen; a wrong code leaves it
        // open.
        SettingPhoneNumActivity phone = open(SettingPhoneNumActivity.class);
        type(phone, "phone_input", "13912340001");
        type(phone, "verify_code_input", "000000");
        click(phone, "bindBtn");
        assertTrue(toastShown("绑定手机号失败！验证码错误", 5000));
        assertFalse(phone.isFinishing());
        // This account has no security phone before the test, and the refusal keeps it that way.
        assertNull(storedUser().getTelephone());
    }

    @Test
    public void newNicknameShowsInTheProfileAndTheMyMenu() {
        login("13800138000", "123456");
        // A controller is kept so that the profile screen can be paused and resumed around the
        // edit, as when another screen covers it.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        settle(); // the profile read (1103) of the opening ends before the nickname changes
        click(info.get(), "vg_menu_name");
        ChangeNameActivity change = open(ChangeNameActivity.class, nextStarted(1000));
        assertEquals("卡娃", text(change, "et_nickname"));
        // Pausing before the change means the new name must come in on resume, not from a refresh
        // that was already running.
        info.pause();
        type(change, "et_nickname", "卡娃娃");
        click(change, "save_btn");
        assertTrue(toastShown("修改成功", 5000));
        assertTrue(change.isFinishing());
        info.resume();
        assertEquals("卡娃娃", text(info.get(), "tv_setname"));
        assertEquals("卡娃娃", ServerState.user("13800138000", "nickName"));

        // The main screen's "my" tab reads the same stored name.
        SLMMainActivity main = open(SLMMainActivity.class);
        click(main, "tab_setting");
        assertEquals("卡娃娃", text(main, "tv_username"));
    }

    @Test
    public void emptyNicknameIsRefused() {
        login("13800138000", "123456");
        ChangeNameActivity change = open(ChangeNameActivity.class);
        // A name of only whitespace counts as empty and is refused without closing the screen.
        type(change, "et_nickname", " ");
        click(change, "save_btn");
        assertTrue(toastShown("请输入新的昵称", 1000));
        assertFalse(change.isFinishing());
    }

    @Test
    public void changedPasswordLogsIn() {
        login("13800138002", "123456");
        click(open(UserInfoActivity.class), "vg_menu_changepassword");
        ChangePswActivity change = open(ChangePswActivity.class, nextStarted(1000));
        type(change, "pwd_before", "123456");
        type(change, "pwd_new", "abc456");
        type(change, "pwd_new2", "abc456");
        click(change, "update_btn");
        assertTrue(toastShown("密码修改成功", 5000));
        assertTrue(change.isFinishing());
        // Logging in again with the new password is the proof that the server changed it; the
        // `login` helper fails otherwise.
        login("13800138002", "abc456");
    }

    @Test
    public void passwordChangeWithAWrongOldPasswordIsRefused() {
        login("13800138000", "123456");
        ChangePswActivity change = open(ChangePswActivity.class);
        type(change, "pwd_before", "000000");
        type(change, "pwd_new", "abc789");
        type(change, "pwd_new2", "abc789");
        click(change, "update_btn");
        assertTrue(toastShown("原密码错误", 5000));
        assertFalse(change.isFinishing());
    }

    @Test
    public void logoutClearsTheUserAndTheBandAndOpensLogin() {
        login("13800138001", "123456");
        // A bound band address is saved so that the logout can be seen clearing it.
        BleProfile band = new BleProfile();
        band.setAddr("C4:BE:84:12:34:56");
        new SharePreferencesUtil(app()).setSharePreferences(band, "BleProfile");
        UserInfoActivity info = open(UserInfoActivity.class);
        settle(); // the profile read (1103) of the opening ends before the logout
        click(info, "vg_menu_logout");
        // The logout goes straight to the login screen and closes the profile.
        assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertNull(storedUser().getUserName());
        assertNull(((BleProfile) new SharePreferencesUtil(app()).getSharePreferences(BleProfile.class)).getAddr());
        // The server drops the session token; this is waited for because it may land after the
        // screen has already changed.
        assertTrue(idleUntil(() -> ServerState.user("13800138001", "token") == null, 5000));
    }

    @Test
    public void expiredSessionLogsOutWithTheToast() throws IOException {
        login("13800138000", "123456");
        // The port comes from the `bleswiping.server.port` system property, or 18080 if it is
        // unset.
        AppServer.start(Integer.getInteger("bleswiping.server.port", 18080)); // a restarted server knows no session
        // Any screen that asks the server for data should hit the unknown session; the record list
        // is used here.
        PointRecordManagerActivity records = open(PointRecordManagerActivity.class);
        assertTrue(toastShown("登陆超时，请退出重新登陆！", 5000));
        IntentForResult relogin = shadowOf(records).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), relogin.intent.getComponent().getClassName());
        // The login screen is started for a result with `CODE_RELOGIN`, and the stored user is
        // cleared.
        assertEquals(BaseActivity.CODE_RELOGIN, relogin.requestCode);
        assertNull(storedUser().getUserName());
    }

    @Test
    public void thirdPartyAccountIsBoundOnceAndUnbound() {
        login("13800138000", "123456");
        UserInfoActivity info = open(UserInfoActivity.class);
        UserEntity user = storedUser();
        // "2" is the account type passed to the bind request, together with the stored user's name
        // and token; the server then links that openid to the user.
        new FastLoginManager().Bind(info, "2", "qq-openid-1", user.getUserName(), user.getToken());
        assertTrue(toastShown("绑定成功", 5000));
        assertEquals("qq-openid-1", ServerState.linked("13800138000", "2"));
        // a second QQ account for the same user is refused
        new FastLoginManager().Bind(info, "2", "qq-openid-2", user.getUserName(), user.getToken());
        assertTrue(toastShown("账号已绑定", 5000));
        // Unbinding takes only the type, so the server's link for "2" must end up null.
        new FastLoginManager().unBind(info, "2", user.getUserName(), user.getToken());
        assertTrue(toastShown("解绑成功", 5000));
        assertNull(ServerState.linked("13800138000", "2"));
    }
}
