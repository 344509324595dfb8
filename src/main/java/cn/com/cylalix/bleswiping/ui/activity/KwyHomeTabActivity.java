/*
 * Hosts KwyNewHomeFragment as the home tab and relays device state to listeners.
 * DeviceObserverActivity supplies the state flags, the stateChangeListener list and
 * processDeviceConn. Each state setter logs, forwards the new value to the registered listeners
 * and refreshes the layout_ble_msg banner. The current fragment is recorded through
 * setSelectedFragment, and dispatchKeyEvent offers Back to that fragment before confirming exit or
 * popping the back stack.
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
import cn.com.cylalix.bleswiping.ui.fragment.KwyNewHomeFragment;
import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;
import com.umeng.socialize.UMShareAPI;

/**
 * 首页Tab页
 */
public class KwyHomeTabActivity extends DeviceObserverActivity implements BackHandledInterface{

	private FragmentManager fragmentManager;

	private BackHandledFragment homeFragment;//首页fragment
	private LinearLayout layout_ble_msg;//设备状态提醒布局
	private TextView tvErrTips;

	/**
	 * Written only by setSelectedFragment and dereferenced on every Back key-up, so a fragment
	 * must register before the first Back press.
	 */
	private BackHandledFragment m_fragmentCurr = null;

	private void initViews() {
		homeFragment = new KwyNewHomeFragment();
		layout_ble_msg=(LinearLayout) findViewById(R.id.layout_ble_msg);
		tvErrTips=(TextView) findViewById(R.id.tv_error_tips);
	}

	@Override
	protected int getResID() {
		return R.layout.activity_fragment_container;
	}

	@Override
	protected void intLayout() {
		// initViews creates homeFragment and finds the banner views. It must run before addHomeTab
		// commits that fragment and before setListener uses layout_ble_msg.
		initViews();
		fragmentManager = getSupportFragmentManager();
		addHomeTab();
	}

	@Override
	protected void setListener() {
		layout_ble_msg.setOnClickListener(onClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pushes the stored gatt, Bluetooth and network flags to every listener on each resume,
		// then redraws the banner.
		for(IStateChangeListener listener:stateChangeListener){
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
		// Passes activity results on to UMShareAPI so the share flows it started can receive their
		// results.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加首页TAB页
	 */
	public void addHomeTab(){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Added without addToBackStack, so the home fragment is the base state and is not counted
		// by getBackStackEntryCount.
		fragmentTransaction.add(R.id.vg_fragment_content, homeFragment);
		fragmentTransaction.commit();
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

	@Override
	public void setGattConnectState(boolean isOn) {
		Logger.e("setGattConnectState "+isOn);
		for(IStateChangeListener listener:stateChangeListener){
			listener.setGattConnectState(isOn);
		}
		processDeviceConn(layout_ble_msg,tvErrTips);
	}

	@Override
	public void setBindState(boolean isOn) {
		Logger.e("setBindState "+isOn);
		// Bind changes only refresh the banner; unlike the other setters, no listener is notified.
		processDeviceConn(layout_ble_msg,tvErrTips);
	}

	@Override
	public void setBleState(boolean isOn) {
		Logger.e("setBleState "+isOn);
		for(IStateChangeListener listener:stateChangeListener){
			listener.setBleState(isOn);
		}
		processDeviceConn(layout_ble_msg,tvErrTips);
	}

	@Override
	public void setNetworkState(boolean isOn) {
		Logger.e("setNetworkState "+isOn);
		for(IStateChangeListener listener:stateChangeListener){
			listener.setNetworkState(isOn);
		}
		processDeviceConn(layout_ble_msg,tvErrTips);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		m_fragmentCurr = selectedFragment;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the key-up of Back, and only when the current fragment's onBackPressed
		// returns false, meaning it did not consume the press.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !m_fragmentCurr.onBackPressed())
		{
			// An empty back stack means only the base fragment is showing, so Back asks to exit
			// and returns true to consume the event.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				Dialog exitDailog = DialogUtils.getNoticeDialog(this, "您确认要退出卡娃易么？", "再看一看", "残忍退出", null,new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						KwyHomeTabActivity.this.finish();
						// System.exit(0) ends the whole process, not only this activity.
						System.exit(0);
					}
				});
				exitDailog.show();
				return true;
			} else {
				// With flag 0, entries above the one named after the current fragment's class are
				// popped and that entry stays. If no entry has that name, nothing is popped, and
				// the event still reaches super.
				getSupportFragmentManager().popBackStack(m_fragmentCurr.getClass().getCanonicalName(), 0);
			}
		}
		return super.dispatchKeyEvent(event);
	}


	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A tap on the device banner is delegated to the inherited processMsgLayoutOnclick.
			case R.id.layout_ble_msg:
				processMsgLayoutOnclick();
				break;
			default:
				break;
			}
		}
	};
}
