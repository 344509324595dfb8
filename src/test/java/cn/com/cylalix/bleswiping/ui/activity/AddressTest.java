/*
 * Drives the address screens end to end. Each test logs in against the app server and seeds
 * addresses through DesManager where it needs them. It then works the list, add and edit screens
 * by clicking their views and waits on toasts, row counts and started intents. Row views are built
 * straight from the list adapter, so they show the adapter's data without a layout pass.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.DesManager;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** G1 the address list, G2 adding one, G3 editing, default and deleting. */
public class AddressTest extends AppTestBase {

    /** Saves addresses one after another for the logged-in user, through the app's DesManager. */
    private static void addAddresses(String... names) {
        // The user stored by login supplies the name and token each save needs, so login must run
        // first.
        UserEntity user = (UserEntity) new SharePreferencesUtil(app()).getSharePreferences(UserEntity.class);
        // An array cell, so that the anonymous handler can update the count.
        int[] saved = {0};
        DesManager manager = new DesManager(app(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only replies with what 1001 count as saved; any other message leaves the count
                // as it is.
                saved[0] += msg.what == 1001 ? 1 : 0;
            }
        });
        // Each save is waited for before the next is sent, so requests never overlap and go out in
        // the given order.
        for (int i = 0; i < names.length; i++) {
            // Streets are numbered from 1, so the first name gets 长安街1号, as the list test expects.
            manager.saveDes(user.getUserName(), user.getToken(), names[i], "13912345678", "100010", "北京市", "北京市",
                    "东城区", "长安街" + (i + 1) + "号", "0", "1", null);
            // A copy of i+1, because the lambda needs an effectively final value; after the third
            // save, for example, it waits for saved[0] == 3.
            int n = i + 1;
            assertTrue(idleUntil(() -> saved[0] == n, 5000));
        }
    }

    private static ListView list(DesManageActivity screen) {
        return screen.findViewById(id("list_dest"));
    }

    private static int rows(DesManageActivity screen) {
        // A list with no adapter yet counts as zero rows.
        return list(screen).getAdapter() == null ? 0 : list(screen).getAdapter().getCount();
    }

    private static View row(DesManageActivity screen, int position) {
        // A null convertView makes the adapter build a new row view on each call.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static String text(View view, String idName) {
        return ((TextView) view.findViewById(id(idName))).getText().toString();
    }

    /** Opens the address list and waits until it shows this many rows. */
    private static ActivityController<DesManageActivity> addressList(int count) {
        ActivityController<DesManageActivity> screen = Robolectric.buildActivity(DesManageActivity.class).setup();
        // The rows appear only after the looper has run, so the wait is for exactly count rows.
        assertTrue(idleUntil(() -> rows(screen.get()) == count, 5000));
        return screen;
    }

    /** Comes back to the list after another screen, which reloads it. */
    private static void back(ActivityController<DesManageActivity> screen, int count) {
        // Pausing and resuming stands for returning from another screen; the reload shows in the
        // row count reaching count.
        screen.pause().resume();
        assertTrue(idleUntil(() -> rows(screen.get()) == count, 5000));
    }

    private static DesEditActivity edit(ActivityController<DesManageActivity> screen, int position) {
        // The row's edit link starts DesEditActivity, and that intent is opened so the edit screen
        // gets the row's extras.
        row(screen.get(), position).findViewById(id("tv_des_edit")).performClick();
        Intent intent = nextStarted(500);
        assertEquals(DesEditActivity.class.getName(), intent.getComponent().getClassName());
        return open(DesEditActivity.class, intent);
    }

    @Test
    public void theListShowsTheAddressesDeletesOneAfterConfirmingAndStopsAtEight() {
        login("13800138000", "123456");
        addAddresses("张一", "张二", "张三", "张四", "张五", "张六", "张七", "张八");
        // Eight addresses, the count at which adding is refused.
        DesManageActivity screen = addressList(8).get();
        View first = row(screen, 0);
        assertEquals("张一", text(first, "tv_des_name"));
        assertEquals("13912345678", text(first, "tv_des_telephone"));
        assertEquals("北京市 北京市 东城区", text(first, "tv_des_union"));
        assertEquals("长安街1号", text(first, "tv_des_street"));

        click(screen, "layout_add");
        // At eight, the add button shows only a toast; no screen starts within the next 200 ms.
        assertTrue(toastShown("最多只能添加8条地址哦", 500));
        assertNull(nextStarted(200));

        // Delete on a row opens a confirmation dialog, and the list shrinks only after its confirm
        // button is pressed.
        first.findViewById(id("tv_des_delete")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(id("tv_nfc_confirm")).performClick();
        assertTrue(idleUntil(() -> rows(screen) == 7, 5000));
        // With the first address gone, the second moves up to row 0.
        assertEquals("张二", text(row(screen, 0), "tv_des_name"));

        // At seven rows the add button opens DesAddActivity again.
        click(screen, "layout_add");
        assertEquals(DesAddActivity.class.getName(), nextStarted(500).getComponent().getClassName());
    }

    @Test
    public void anAddressAddedWithTheRegionWheelsIsListed() {
        login("13800138001", "123456");
        // The account starts with no addresses, so the list is awaited at zero rows.
        ActivityController<DesManageActivity> list = addressList(0);
        click(list.get(), "layout_add");
        DesAddActivity add = open(DesAddActivity.class, nextStarted(500));
        type(add, "et_name", "李雷");
        type(add, "et_phone", "13912345678");
        type(add, "et_code", "200030");
        type(add, "et_street", "漕溪北路1号");
        click(add, "layout_des_district");
        // Clicking the district row brings up the region wheels, with blankView shown behind them.
        assertEquals(View.VISIBLE, add.findViewById(id("blankView")).getVisibility());
        ((WheelView) add.findViewById(id("id_province"))).setCurrentItem(1);
        ((WheelView) add.findViewById(id("id_district"))).setCurrentItem(1);
        // Confirm writes province, city and district into one text without spaces; the list later
        // shows them separated by spaces.
        click(add, "btn_confirm");
        assertEquals("上海市上海市徐汇区", ((TextView) add.findViewById(id("tv_add_district"))).getText().toString());
        assertEquals(View.GONE, add.findViewById(id("blankView")).getVisibility());
        // turned again and cancelled, the wheels leave the confirmed region
        click(add, "layout_des_district");
        ((WheelView) add.findViewById(id("id_province"))).setCurrentItem(0);
        click(add, "btn_cancel");
        assertEquals("上海市上海市徐汇区", ((TextView) add.findViewById(id("tv_add_district"))).getText().toString());

        // Saving sends the address to the server; success shows the toast and finishes the screen.
        click(add, "layout_save");
        assertTrue(toastShown("地址信息保存成功!", 5000));
        assertTrue(add.isFinishing());
        // Back on the list, the new address must show as its one row.
        back(list, 1);
        View row = row(list.get(), 0);
        assertEquals("李雷", text(row, "tv_des_name"));
        assertEquals("上海市 上海市 徐汇区", text(row, "tv_des_union"));
    }

    @Test
    public void wrongAddressInputIsRefused() {
        login("13800138001", "123456");
        // Opened directly, with no extras from a starter.
        DesAddActivity add = open(DesAddActivity.class);
        type(add, "et_phone", "13912345678");
        type(add, "et_code", "200030");
        type(add, "et_street", "漕溪北路1号");
        click(add, "layout_save");
        // Save checks name, then phone, then postcode, and stops at the first bad field with that
        // field's toast.
        assertTrue(toastShown("请填写客户姓名!", 500));
        type(add, "et_name", "李雷");
        // 12912345678 is refused as a phone number, while 13912345678 passes.
        type(add, "et_phone", "12912345678");
        click(add, "layout_save");
        assertTrue(toastShown("请输入合法的手机号!", 500));
        type(add, "et_phone", "13912345678");
        // The postcode 020030 is refused, while 200030 passes.
        type(add, "et_code", "020030");
        click(add, "layout_save");
        assertTrue(toastShown("请输入合法的邮编!", 500));
        // After a short idle the screen must still be open, since no save went through.
        idle(300);
        assertFalse(add.isFinishing());
    }

    @Test
    public void anAddressIsEditedMadeDefaultAndTheOtherDeleted() {
        login("13800138002", "123456");
        // 王五 lands at row 0 and 赵六 at row 1.
        addAddresses("王五", "赵六");
        ActivityController<DesManageActivity> list = addressList(2);

        DesEditActivity edit = edit(list, 0);
        type(edit, "et_name", "王小五");
        click(edit, "layout_save");
        assertTrue(toastShown("修改后的地址信息保存成功!", 5000));
        assertTrue(edit.isFinishing());

        edit = edit(list, 1);
        // Row 1 is made default; the list then shows tv_des_setDefault on that row and hides it on
        // row 0.
        click(edit, "btn_des_default");
        assertTrue(toastShown("默认地址设置成功!", 5000));
        back(list, 2);
        assertEquals("王小五", text(row(list.get(), 0), "tv_des_name"));
        assertEquals(View.GONE, row(list.get(), 0).findViewById(id("tv_des_setDefault")).getVisibility());
        assertEquals(View.VISIBLE, row(list.get(), 1).findViewById(id("tv_des_setDefault")).getVisibility());

        // the default one is kept
        edit = edit(list, 1);
        click(edit, "layout_des_delete");
        // The refusal comes as a toast, and the edit screen stays open.
        assertTrue(toastShown("当前记录为默认地址,请设置其他地址为默认后再删除!", 500));
        assertFalse(edit.isFinishing());

        edit = edit(list, 0);
        // The address that is not the default can be deleted, which leaves only 赵六 on the list.
        click(edit, "layout_des_delete");
        assertTrue(toastShown("删除地址信息成功!", 5000));
        assertTrue(edit.isFinishing());
        back(list, 1);
        assertEquals("赵六", text(row(list.get(), 0), "tv_des_name"));
    }
}
