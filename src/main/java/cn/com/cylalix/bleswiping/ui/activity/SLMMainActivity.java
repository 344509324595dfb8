/*
 * Hosts the app's main screen: four bottom tabs, each switching one content area to one of four
 * fragments that are created once and afterwards hidden or shown rather than replaced. Setup runs
 * through the overrides getResID, intLayout and setListener; intLayout finds the views, takes the
 * fragment manager and opens the home tab. Device, Bluetooth and network state changes arrive
 * through the setters, are relayed to registered IStateChangeListener objects and redraw the
 * connection banner. The back key is intercepted so that a dialog asks before the whole process
 * exits.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.fragment.BackHandledFragment;
import cn.com.cylalix.bleswiping.ui.fragment.BackHandledInterface;
import cn.com.cylalix.bleswiping.ui.fragment.BusRechargeFragment;
import cn.com.cylalix.bleswiping.ui.fragment.KwyNewHomeFragment;
import cn.com.cylalix.bleswiping.ui.fragment.MySettingFragment;
import cn.com.cylalix.bleswiping.ui.fragment.MyTabPointManagerFragment;
import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;
import com.umeng.socialize.UMShareAPI;

/**
 * 主界面
 *
 */
public class SLMMainActivity extends DeviceObserverActivity implements
        BackHandledInterface {
    private FragmentManager fragmentManager;
    /**
     * Static handle returned by getInstance; it holds this activity from onCreate until its own
     * onDestroy, and is null otherwise unless a newer instance has replaced it.
     */
    private static SLMMainActivity mainActivity;

    private Fragment homeFragment;
    private Fragment walletFragment;
    private Fragment pointFragment;
    private Fragment settingFragment;
    /**
     * Last fragment switched to by updateFragment or reported through setSelectedFragment.
     */
    private Fragment m_fragmentCurr = null;

    private LinearLayout tab_home;
    private LinearLayout tab_sport;
    private LinearLayout tab_wallet;
    private LinearLayout tab_setting;

    private ImageView image_sport;
    private ImageView image_promotion;
    private ImageView image_wallet;
    private ImageView image_setting;

    private TextView text_sport;
    private TextView text_promotion;
    private TextView text_wallet;
    private TextView text_setting;
    private LinearLayout layout_ble_msg;
    private TextView tvErrTips;

    public static SLMMainActivity getInstance() {
        return mainActivity;
    }

    /**
     * Creates each tab fragment once; later tab clicks reuse these same objects, so each keeps its
     * state while hidden.
     */
    private void initViews() {
        // 初始化fragmengt
        homeFragment = new KwyNewHomeFragment();
        walletFragment = new BusRechargeFragment();
        pointFragment = new MyTabPointManagerFragment();// 钱包
        settingFragment = new MySettingFragment();

        layout_ble_msg = (LinearLayout) findViewById(R.id.layout_ble_msg);
        tvErrTips = (TextView) findViewById(R.id.tv_error_tips);
        // TabWidget控件
        tab_home = (LinearLayout) findViewById(R.id.tab_home);
        tab_sport = (LinearLayout) findViewById(R.id.tab_sport);
        tab_wallet = (LinearLayout) findViewById(R.id.tab_wallet);
        tab_setting = (LinearLayout) findViewById(R.id.tab_setting);
        // 图片
        image_sport = (ImageView) findViewById(R.id.image_sport);
        image_promotion = (ImageView) findViewById(R.id.image_promotion);
        image_wallet = (ImageView) findViewById(R.id.image_wallet);
        image_setting = (ImageView) findViewById(R.id.image_setting);
        // 文字
        text_sport = (TextView) findViewById(R.id.text_sport);
        text_promotion = (TextView) findViewById(R.id.text_promotion);
        text_wallet = (TextView) findViewById(R.id.text_wallet);
        text_setting = (TextView) findViewById(R.id.text_setting);
    }

    @Override
    protected int getResID() {
        return R.layout.activity_slm_main;
    }

    @Override
    protected void intLayout() {
        // initViews must run first because showHomeTab touches the tab views through clearChoice,
        // and updateFragment needs fragmentManager, which is set on the next line.
        initViews();
        fragmentManager = getSupportFragmentManager();
        showHomeTab();// 默认显示首页
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and cleared in onDestroy, so the flag and getInstance() reach
        // this activity only while it exists.
        AppConst.IS_MAINACTIVITY_START = true;
        mainActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置各个状态
        for (IStateChangeListener listener : stateChangeListener) {
            listener.setGattConnectState(gatt_connect_on);
            listener.setBleState(ble_on);
            listener.setNetworkState(net_on);
        }
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConst.IS_MAINACTIVITY_START = false;
        if (mainActivity == this) {
            mainActivity = null;
        }

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode,resultCode,data);
        // Every result goes to the share SDK first; only results carrying a pay_result extra are
        // passed on after that.
        UMShareAPI.get(this ).onActivityResult( requestCode, resultCode, data);
        // The UnionPay plugin answers this activity; the bus-card tab started the payment.
        if (data != null && data.hasExtra("pay_result")) {
            walletFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 外部添加状态监听器
     *
     * @param listener
     */
    @Override
    public void addListener(IStateChangeListener listener) {
        // Listeners added here receive each later gatt, Bluetooth and network change plus a full
        // refresh on each onResume; setBindState does not reach them.
        stateChangeListener.add(listener);
    }

    /**
     * 外部移除状态监听器
     *
     * @param listener
     */
    @Override
    public void removeListener(IStateChangeListener listener) {
        stateChangeListener.remove(listener);
    }

    /**
     * One shared click handler dispatches on the clicked view's id; a click on the banner goes to
     * processMsgLayoutOnclick.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.layout_ble_msg:
                    processMsgLayoutOnclick();
                    break;
                // The IDs and method names do not match up: tab_sport opens showWalletTab
                // (walletFragment), and tab_wallet opens showPointTab (pointFragment).
                case R.id.tab_home:
                    showHomeTab();
                    break;
                case R.id.tab_sport:
                    // 公交充值
                    showWalletTab();
                    break;
                case R.id.tab_wallet:
                    // 我的卡钱包
                    showPointTab();
                    break;
                case R.id.tab_setting:
                    // 设置
                    showSettingTab();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setListener() {
        // Only the banner and the four tabs are wired to onClickListener.
        layout_ble_msg.setOnClickListener(onClickListener);
        tab_sport.setOnClickListener(onClickListener);
        tab_home.setOnClickListener(onClickListener);
        tab_wallet.setOnClickListener(onClickListener);
        tab_setting.setOnClickListener(onClickListener);
    }

    /**
     * Each show*Tab method clears all four highlights, selects one icon and label pair, then
     * switches the fragment. Home highlights the image_sport/text_sport pair, bus recharge the
     * promotion pair, and the card wallet the wallet pair.
     */
    public void showHomeTab() {
        clearChoice();
        image_sport.setSelected(true);
        text_sport.setTextColor(getResources().getColor(
                com.androidcat.utilities.R.color.red_one));
        updateFragment(homeFragment);
    }

    public void showWalletTab() {
        clearChoice();
        image_promotion.setSelected(true);
        text_promotion.setTextColor(getResources().getColor(
                com.androidcat.utilities.R.color.red_one));
        updateFragment(walletFragment);
    }

    public void showPointTab() {
        clearChoice();
        image_wallet.setSelected(true);
        text_wallet.setTextColor(getResources().getColor(
                com.androidcat.utilities.R.color.red_one));
        updateFragment(pointFragment);
    }

    public void showSettingTab() {
        clearChoice();
        image_setting.setSelected(true);
        text_setting.setTextColor(getResources().getColor(
                com.androidcat.utilities.R.color.red_one));
        updateFragment(settingFragment);
    }

    /**
     * Builds one transaction that hides all four fragments, then either adds the target or shows
     * it. If the target is already added and visible, nothing is committed, so the hides are
     * dropped and the screen stays as it is. Example: home is visible and wallet was never opened,
     * so wallet is added and shown while home is hidden.
     */
    public synchronized void updateFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            hideFragments(fragmentTransaction);

            m_fragmentCurr = fragment;
            if (!fragment.isAdded()) { // 如果当前fragment未被加载，先隐藏其他fragment，并加载新的fragment。
                fragmentTransaction.add(R.id.vg_fragment_content, fragment)
                        .show(fragment).commit();
                // Runs the add at once so that isAdded() is already true if another tab switch
                // follows; otherwise the next call could try to add the same fragment again.
                fragmentManager.executePendingTransactions();
                // 提交之前隐藏所有fragment，防止fragment叠加
            } else if (fragment.isHidden()) { // 先隐藏其他fragment，再显示需要加载的fragment。
                // Showing a fragment does not resume it, so onResume is called directly to let it
                // refresh; this happens before the show is committed.
                fragment.onResume();
                fragmentTransaction.show(fragment).commit();
            }
            // 如果fragment已被加载且已显示，则忽略操作。
        } catch (Exception e) {
            // Any failure, such as committing after the state has been saved, is only printed, and
            // the tab highlight has already changed by then.
            e.printStackTrace();
        }
    }

    /**
     * The null checks matter only before initViews; once it has run, all four fields are set and
     * every call hides all four.
     */
    public void hideFragments(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (walletFragment != null) {
            ft.hide(walletFragment);
        }
        if (pointFragment != null) {
            ft.hide(pointFragment);
        }
        if (settingFragment != null) {
            ft.hide(settingFragment);
        }
    }

    /**
     * Resets all icons to unselected and all labels to slm_light_grey; the selected colour red_one
     * comes from the utilities library's resources, not the app's.
     */
    public void clearChoice() {
        image_sport.setSelected(false);
        image_promotion.setSelected(false);
        image_wallet.setSelected(false);
        image_setting.setSelected(false);
        text_sport.setTextColor(getResources().getColor(R.color.slm_light_grey));
        text_promotion.setTextColor(getResources().getColor(R.color.slm_light_grey));
        text_wallet.setTextColor(getResources().getColor(R.color.slm_light_grey));
        text_setting.setTextColor(getResources().getColor(R.color.slm_light_grey));
    }

    @Override
    public boolean isBle_on() {
        return ble_on;
    }

    @Override
    public boolean isBand_on() {
        return band_on;
    }

    @Override
    public boolean isGatt_connect_on() {
        return gatt_connect_on;
    }

    @Override
    public boolean isNet_on() {
        return net_on;
    }

    /**
     * Logs the value, relays it to all listeners and redraws the banner; this method does not
     * write the flags that onResume and the is* getters read.
     */
    @Override
    public void setGattConnectState(boolean isOn) {
        Logger.e("setGattConnectState " + isOn);
        for (IStateChangeListener listener : stateChangeListener) {
            listener.setGattConnectState(isOn);
        }
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public void setBindState(boolean isOn) {
        // A change in bind state only redraws the banner; listeners are not told.
        Logger.e("setBindState " + isOn);
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public void setBleState(boolean isOn) {
        Logger.e("setBleState " + isOn);
        for (IStateChangeListener listener : stateChangeListener) {
            listener.setBleState(isOn);
        }
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public void setNetworkState(boolean isOn) {
        Logger.e("setNetworkState " + isOn);
        for (IStateChangeListener listener : stateChangeListener) {
            listener.setNetworkState(isOn);
        }
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public boolean dispatchKeyEvent(
            KeyEvent event) {
        boolean isResult = false;
        // 拦截返回事件
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            Dialog exitDailog = DialogUtils
                    .getNoticeDialog(SLMMainActivity.this, "您确认要退出卡娃易么？", "再看一看",
                            "残忍退出", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // finish followed by System.exit(0) ends the whole process,
                                    // not just this screen.
                                    finish();
                                    System.exit(0);
                                }
                            });
            exitDailog.show();
            isResult = true;
        } else {
            isResult = super.dispatchKeyEvent(event);
        }
        return isResult;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Back-handling fragments report themselves here, replacing whatever updateFragment last
        // stored.
        m_fragmentCurr = selectedFragment;
    }
}
