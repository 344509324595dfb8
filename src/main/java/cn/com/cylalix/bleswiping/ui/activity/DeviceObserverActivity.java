/*
 * Base screen that tracks four flags (GATT link, stored band address, phone Bluetooth switch and
 * network) and turns them into a status message and a click action. onCreate registers a receiver
 * for GATT, Bluetooth-switch and connectivity broadcasts and starts NotifyService. Each broadcast
 * updates one flag and calls the matching abstract setter, which subclasses implement. onResume
 * reads all four flags again from ServiceManager, the stored BleProfile and NetworkUtil, without
 * calling the setters. processDeviceConn and processMsgLayoutOnclick walk the same ordered checks,
 * so the message shown and the action taken on a tap stay in step.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.services.NotifyService;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.NetworkUtil;

import com.androidcat.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义观察者,实时更新设备状态
 */
public abstract class DeviceObserverActivity extends BaseActivity implements IStateChangeListener{

    /**
     * 手环连接状态
     **/
    protected boolean gatt_connect_on = false;

    /**
     * 手环绑定状态
     **/
    protected boolean band_on = false;

    /**
     * 手机蓝牙总开关状态
     */
    protected boolean ble_on = false;

    /**
     * 手机网络是否开启
     */
    protected boolean net_on = false;

    /**
     * observer list
     */
    protected List<IStateChangeListener> stateChangeListener = new ArrayList<IStateChangeListener>();

    public boolean isGatt_connect_on() {

        return gatt_connect_on;
    }

    public boolean isBand_on() {

        return band_on;
    }

    public boolean isBle_on() {

        return ble_on;
    }

    public boolean isNet_on() {

        return net_on;
    }

    public void addListener(IStateChangeListener listener) {

        // The backing ArrayList keeps duplicates, so adding one listener twice stores it twice,
        // and removeListener drops only the first matching entry.
        stateChangeListener.add(listener);
    }

    public void removeListener(IStateChangeListener listener) {

        stateChangeListener.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so one registration spans the activity's
        // whole life.
        registerReceiver();
        startService(new Intent(this, NotifyService.class));

        // Loaded here and again in onResume, so band_on reflects the address stored most recently.
        mBleProfile = (BleProfile) mgSharePre.getSharePreferences(BleProfile.class);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A null action makes equals throw; the catch below prints any such exception and
                // the broadcast is dropped.
                final String sAction = intent.getAction();
                LogUtil.e(DeviceObserverActivity.class.getSimpleName(), "action:" + sAction);
                if (sAction.equals("com.whty.ble.ACTION_GATT_CONNECTED")) {
                    gatt_connect_on = true;
                    setGattConnectState(gatt_connect_on);
                } else if (sAction
                        .equals("com.whty.ble.ACTION_GATT_DISCONNECTED")) {
                    gatt_connect_on = false;
                    setGattConnectState(gatt_connect_on);
                } else if (sAction.equals("com.whty.ble.ACTION_BLE_SWITCH")) {
                    // A missing extra defaults to 0, which matches neither STATE_ON nor STATE_OFF,
                    // so it is ignored. Transitional states such as turning on also leave ble_on
                    // unchanged.
                    int state = intent.getIntExtra("switch", 0);
                    if (state == BluetoothAdapter.STATE_ON) {
                        ble_on = true;
                        setBleState(ble_on);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        ble_on = false;
                        setBleState(ble_on);
                    }
                }else if(sAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                    final ConnectivityManager connectivityManager = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Online means mobile or Wi-Fi is connected, and a null NetworkInfo for a type
                    // the device lacks counts as offline. For example, Wi-Fi connected with mobile
                    // null gives true.
                    net_on = (mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()) ? true : false;
                    setNetworkState(net_on);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.whty.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.whty.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.whty.ble.ACTION_BLE_SWITCH");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This is the framework's two-argument registerReceiver; the private no-argument method of
        // the same name only wraps it.
        registerReceiver(deviceReceiver, intentFilter);
    }

    private void unregisterReceiver(){
        unregisterReceiver(deviceReceiver);
    }

    protected void onResume() {

        super.onResume();

        mBleProfile = (BleProfile) mgSharePre.getSharePreferences(BleProfile.class);

        // The GATT link counts as up only when ServiceManager.getBleState() returns exactly 22;
        // any other value counts as disconnected.
        gatt_connect_on = ServiceManager.getBleState() == 22 ? true
                : false;
        // Bound means the stored profile holds an address that Utils.isNull does not report as
        // null.
        band_on = Utils.isNull(mBleProfile.getAddr()) ? false : true;
        ble_on = ServiceManager.getBleSwitch() == BluetoothAdapter.STATE_ON ? true
                : false;
        // None of these assignments calls the setters, so a subclass sees changes made while it
        // was paused only if it reads the flags after super.onResume().
        net_on = NetworkUtil.checkNet(DeviceObserverActivity.this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay attached
        // after the activity is gone.
        unregisterReceiver();
    }

    /**
     * 处理手环连接点击布局问题
     *
     * @param msgLayout
     * @param message
     */
    protected void processDeviceConn(View msgLayout, TextView message) {

        // Checks run in priority order and only the first failing one shows: login, then network,
        // then the live adapter state (not ble_on), then band and GATT combinations. For example,
        // logged in, online, Bluetooth on, band_on true and gatt_connect_on false shows the
        // waiting-for-connection message.
        if (!this.isLogin) {
            msgLayout.setVisibility(View.VISIBLE);
            message.setText("您尚未登录哦，登录后内容更精彩！");
        } else if (!this.net_on) {
            msgLayout.setVisibility(View.VISIBLE);
            message.setText("您的手机网络无法连接，请打开网络连接.");
        } else if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON) {
            // 手机蓝牙未开启.
            msgLayout.setVisibility(View.VISIBLE);
            message.setText("您的手机蓝牙未打开，去开启蓝牙.");
        } else if (!this.band_on && !this.gatt_connect_on) {
            // 手环没有绑定或连接状态丢失的情况.
            msgLayout.setVisibility(View.VISIBLE);
            message.setText("您还没有绑定手环哦,点我立刻开始搜索绑定！");
        } else if (this.band_on && !this.gatt_connect_on) {
            // 手环已绑定，但未连接.
            msgLayout.setVisibility(View.VISIBLE);
            message.setText("您已绑定手环，等待建立连接，点我查看详情。");
        } else if (!this.band_on && this.gatt_connect_on) {
            // 手环与手机连接状态正常，但是没有绑定上.
            msgLayout.setVisibility(View.VISIBLE);
            message.setText("您的手环绑定状态丢失，请开关蓝牙修复状态！");
        } else {
            // 手环与手机连接状态正常.
            msgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 处理手环连接信息onclick事件
     */
    protected void processMsgLayoutOnclick() {

        // Follows the same order as processDeviceConn, so a tap acts on the message on screen.
        // When every check passes, no branch runs and the tap does nothing.
        if (!this.isLogin) {
            Intent loginIntent = new Intent(DeviceObserverActivity.this,
                    LoginActivity.class);
            // The result returns to onActivityResult with request code CODE_RELOGIN.
            startActivityForResult(loginIntent,
                    CODE_RELOGIN);
        } else if (!this.net_on) {
            // API levels above 10 open the general settings screen, while 10 and below open the
            // wireless page directly.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_SETTINGS));
            } else {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        } else if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON) {
            // 手机蓝牙未开启.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_SETTINGS));
            } else {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        } else if (!this.band_on && !this.gatt_connect_on) {
            // 手环没有绑定或连接状态丢失的情况.
            Intent intent = new Intent(DeviceObserverActivity.this,
                    BleSearchActivity.class);
            startActivity(intent);// 未绑定手环，开始搜索蓝牙手环
        } else if (this.band_on && !this.gatt_connect_on) {
            // 手环已绑定，但未连接.
            Intent intent = new Intent(DeviceObserverActivity.this,
                    BleBandActivity.class);
            // BleBandActivity receives the stored profile under the extra key objBle.
            intent.putExtra("objBle", mBleProfile);
            startActivity(intent);// 手环已绑定，打开手环界面
        } else if (!this.band_on && this.gatt_connect_on) {
            // 手环与手机连接状态正常，但是没有绑定上.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_SETTINGS));
            } else {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        }

    }

    /**
     * Layout ID, view lookup and listener hooks stay abstract here, leaving each subclass to
     * supply them.
     */
    protected abstract int getResID();

    protected abstract void intLayout();

    protected abstract void setListener();

    /**
     * These IStateChangeListener callbacks are implemented by subclasses. The receiver calls the
     * GATT, Bluetooth and network setters with each new flag value.
     */
    @Override
    public abstract void setBindState(boolean state);

    @Override
    public abstract void setGattConnectState(boolean state);

    @Override
    public abstract void setBleState(boolean state);

    @Override
    public abstract void setNetworkState(boolean state);
}
