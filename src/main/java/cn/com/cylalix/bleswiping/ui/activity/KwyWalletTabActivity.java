/*
 * Hosts the bus recharge fragment in the shared fragment container and keeps subscribed fragments
 * informed of GATT, BLE and network state. intLayout creates the views and adds the fragment, and
 * every state change or resume redraws the BLE banner via processDeviceConn. Activity results go
 * to the UMeng SDK and also to the fragment directly. Back presses go to the selected fragment
 * first, then pop the stack or ask before exiting.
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
import cn.com.cylalix.bleswiping.ui.fragment.BusRechargeFragment;
import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;
import com.umeng.socialize.UMShareAPI;

public class KwyWalletTabActivity extends DeviceObserverActivity implements BackHandledInterface{

    private LinearLayout layout_ble_msg;
    private TextView tvErrTips;

    private BackHandledFragment walletFragment;
    /**
     * Registered by the active fragment via setSelectedFragment. It must be non-null before the
     * first back key release, since dispatchKeyEvent calls onBackPressed on it.
     */
    private BackHandledFragment m_fragmentCurr = null;

    /**
     * Routes a tap on the BLE message banner to the inherited processMsgLayoutOnclick. Other ids
     * are ignored.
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

    /**
     * walletFragment is created here so that intLayout can add it right after this call, and so
     * onActivityResult has a target.
     */
    private void initViews(){
        walletFragment = new BusRechargeFragment();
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
     * The add is not put on the back stack, so the stack stays at 0 entries while the recharge
     * fragment is the root.
     */
    @Override
    protected void intLayout() {
        initViews();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.vg_fragment_content, walletFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Re-sends the current GATT, BLE and network flags to the inherited subscriber list, then
     * redraws the banner. This covers changes that happened while the activity was paused.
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
        Logger.d("KwyWalletTabActivity onActivityResult");
        // The UMeng SDK receives the result first, for share and login callbacks. The fragment
        // then receives the same request code, result code and data, since the fragment was added
        // here and the result is delivered to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (walletFragment!=null){
            walletFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These getters expose the parent activity's state flags, so fragments can query the state on
     * demand.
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
     * Each setter logs the value, fans it out to every subscriber and redraws the banner.
     * setBindState has no listener callback, so it only redraws.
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
        this.m_fragmentCurr = selectedFragment;
    }

    /**
     * Acts only on a back key release that the selected fragment declines (onBackPressed returns
     * false). On the root, the exit dialog consumes the event by returning true. Otherwise the
     * stack is popped, and the event still reaches super.
     */
    public boolean dispatchKeyEvent(KeyEvent event){

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && !m_fragmentCurr.onBackPressed()) {
            // True means the back stack is empty. In that case the root fragment is showing and
            // back offers exit.
            boolean isBackStackEmpty = (getSupportFragmentManager().getBackStackEntryCount() == 0);

            if (isBackStackEmpty){
                //退出确认对话框
                Dialog exitDailog = DialogUtils.getNoticeDialog(KwyWalletTabActivity.this,
                        "您确认要退出卡娃易么？","再看一看","残忍退出",null,new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                KwyWalletTabActivity.this.finish();
                                System.exit(0);
                            }
                        });
                exitDailog.show();
                return true;
            }else{
                // Flags 0 keep the named entry, so this returns to the entry whose name is the
                // current fragment's canonical class name. Entries pushed under other names are
                // popped.
                getSupportFragmentManager().popBackStack(
                        m_fragmentCurr.getClass().getCanonicalName(),
                        0);
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
