/*
 * Hosts the settings fragment inside the shared fragment container and passes connection-state
 * changes on to subscribed fragments. intLayout builds the views and adds the fragment, and
 * setListener wires the BLE message banner. Each state setter, and onResume, refreshes that banner
 * through processDeviceConn. dispatchKeyEvent lets the selected fragment handle back first, then
 * pops the back stack or asks before exiting.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.fragment.BackHandledFragment;
import cn.com.cylalix.bleswiping.ui.fragment.BackHandledInterface;
import cn.com.cylalix.bleswiping.ui.fragment.MySettingFragment;
import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class KwyMyTabActivity extends DeviceObserverActivity implements BackHandledInterface {

    private LinearLayout layout_ble_msg;
    private TextView tvErrTips;

    /**
     * Set through setSelectedFragment. dispatchKeyEvent calls onBackPressed on it for every back
     * key release, so a fragment must register itself before the user can press back.
     */
    private BackHandledFragment m_fragmentCurr = null;

    private BackHandledFragment settingFragment;

    /**
     * Subscribers added and removed by fragments through addListener and removeListener. Every
     * GATT, BLE and network change is fanned out to each of them in registration order.
     */
    private List<IStateChangeListener> stateChangeListener = new ArrayList<>();

    /**
     * The only handled id is the banner layout, whose tap goes to processMsgLayoutOnclick.
     */
    private View.OnClickListener onClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.layout_ble_msg:
                    processMsgLayoutOnclick();
                    break;
            }
        }
    };

    private void initViews(){
        // The fragment is created here so that settingFragment is non-null when intLayout builds the
        // transaction right after this call.
        settingFragment = new MySettingFragment();
        layout_ble_msg = (LinearLayout) findViewById(R.id.layout_ble_msg);
        tvErrTips = (TextView) findViewById(R.id.tv_error_tips);
    }

    @Override
    protected int getResID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void setListener() {
        layout_ble_msg.setOnClickListener(onClickListener);
    }


    /**
     * The fragment is added without addToBackStack, so the back stack count stays 0 while it is
     * showing. dispatchKeyEvent uses that count to decide when back means exit.
     */
    @Override
    protected void intLayout() {
        initViews();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.vg_fragment_content, settingFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pushes the current GATT, BLE and network flags to each subscriber, so fragments that missed
     * changes while paused are brought up to date. The bind flag is not pushed here, and the
     * banner is redrawn afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (IStateChangeListener listener:stateChangeListener){
            listener.setGattConnectState(gatt_connect_on);
            listener.setBleState(ble_on);
            listener.setNetworkState(net_on);
        }

        processDeviceConn(layout_ble_msg,tvErrTips);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the UMeng share SDK, which needs it to complete share and
        // authorization callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 添加订阅
     * @param listener
     */
    @Override
    public void addListener(IStateChangeListener listener) {
        stateChangeListener.add(listener);
    }

    /**
     * 去除订阅
     * @param listener
     */
    @Override
    public void removeListener(IStateChangeListener listener) {
        stateChangeListener.remove(listener);
    }

    /**
     * These getters expose the state flags kept by the parent activity, so fragments can read the
     * current state instead of waiting for a callback.
     */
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
     * Each setter logs, forwards the new value to every subscriber, then recomputes the banner.
     * setBindState below only recomputes the banner, because listeners have no bind callback.
     */
    @Override
    public void setGattConnectState(boolean isOn) {
        Logger.e("setGattConnectState " + isOn);
        for (IStateChangeListener listener : stateChangeListener) {
            listener.setGattConnectState(isOn);
        }
        processDeviceConn(layout_ble_msg,tvErrTips);
    }

    @Override
    public void setBindState(boolean isOn) {
        Logger.e("setBindState " + isOn);
        processDeviceConn(layout_ble_msg,tvErrTips);
    }

    @Override
    public void setBleState(boolean isOn) {
        Logger.e("setBleState " + isOn);
        for (IStateChangeListener listener : stateChangeListener) {
            listener.setBleState(isOn);
        }
        processDeviceConn(layout_ble_msg,tvErrTips);
    }

    @Override
    public void setNetworkState(boolean isOn) {
        Logger.e("setNetworkState " + isOn);
        for (IStateChangeListener listener : stateChangeListener) {
            listener.setNetworkState(isOn);
        }
        processDeviceConn(layout_ble_msg,tvErrTips);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
       m_fragmentCurr = selectedFragment;
    }

    /**
     * Only a back release (ACTION_UP) is acted on, so one press is handled once. If the selected
     * fragment returns true from onBackPressed, nothing else happens here. Otherwise an empty
     * stack shows the exit dialog and consumes the event, and a non-empty stack is popped.
     */
    public boolean dispatchKeyEvent(KeyEvent event){

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && ! m_fragmentCurr.onBackPressed()) {
            boolean isBackStackEmpty = (getSupportFragmentManager().getBackStackEntryCount() == 0);
            if(isBackStackEmpty ){
                //退出确认对话框
                Dialog exitDailog = DialogUtils.getNoticeDialog(KwyMyTabActivity.this,
                        "您确认要退出卡娃易么？","再看一看","残忍退出",null,new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    KwyMyTabActivity.this.finish();
                                    System.exit(0);
                                }
                            });
                exitDailog.show();
                return true;
            }
            // Flags 0 (not inclusive) pop every entry above the one named by the current
            // fragment's canonical class name and keep that entry. This works only when fragments
            // were pushed with their class name as the back stack name.
            getSupportFragmentManager().popBackStack(
                    m_fragmentCurr.getClass().getCanonicalName(),
                    0);
        }
        return super.dispatchKeyEvent(event);
    }

}
