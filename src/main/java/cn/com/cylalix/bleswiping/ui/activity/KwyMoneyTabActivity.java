/*
 * Hosts MyTabPointManagerFragment as the money tab, with the same device-state handling as the
 * home tab. DeviceObserverActivity supplies the flags and processDeviceConn. Every setter except
 * setBindState forwards its value to the shared listener list before refreshing the layout_ble_msg
 * banner, and onResume replays all three flags. Back key-ups go first to the fragment recorded by
 * setSelectedFragment, then to an exit confirmation or a back-stack pop.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.fragment.BackHandledFragment;
import cn.com.cylalix.bleswiping.ui.fragment.BackHandledInterface;
import cn.com.cylalix.bleswiping.ui.fragment.MyTabPointManagerFragment;
import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

/**
 * 钱袋TAB页
 */
public class KwyMoneyTabActivity extends DeviceObserverActivity implements BackHandledInterface {

	private BackHandledFragment pointFragment;//积分页面

	private LinearLayout layout_ble_msg;//设备状态提醒布局
	private TextView tvErrTips;

	/**
	 * Written only by setSelectedFragment and dereferenced on every Back key-up, so it must be set
	 * before the user can press Back.
	 */
	private BackHandledFragment m_fragmentCurr = null;

	private void initViews() {
		pointFragment = new MyTabPointManagerFragment();
		layout_ble_msg=(LinearLayout) findViewById(R.id.layout_ble_msg);
		tvErrTips=(TextView) findViewById(R.id.tv_error_tips);
	}

	@Override
	protected int getResID() {
		return R.layout.activity_fragment_container;
	}

	@Override
	protected void setListener() {
        layout_ble_msg.setOnClickListener(onClickListener);
	}

	@Override
	protected void intLayout() {
		// pointFragment and the banner views are created in initViews, so it must run before the
		// transaction.
		initViews();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Added without addToBackStack, so this fragment is the base state, and an empty back
		// stack means it alone is showing.
		fragmentTransaction.add(R.id.vg_fragment_content, pointFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pushes the stored gatt, Bluetooth and network flags to every listener on each resume,
		// then redraws the banner from them.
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
		// Forwards results to UMShareAPI so the share flows it started receive their results.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the inherited field of the same name but holds the same list, so the listeners that
	 * the inherited add and remove methods keep are the ones every loop in this class iterates.
	 */
	private List<IStateChangeListener> stateChangeListener = super.stateChangeListener;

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
		// Bind state is not forwarded to listeners; it only triggers a banner refresh.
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
		/** 返回键：当前Fragment未处理时，无回退栈则提示退出，否则弹出回退栈 */
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_UP 
				&& !m_fragmentCurr.onBackPressed()){

			// A zero count means only the base fragment is showing, so Back raises the exit dialog
			// and returns true to consume the event.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				Dialog exitDailog = DialogUtils.getNoticeDialog(this, "您确认要退出卡娃易么？", "再看一看", "残忍退出", null,new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						KwyMoneyTabActivity.this.finish();
						// System.exit(0) ends the whole process, not only this activity.
						System.exit(0);
					}
				});
				exitDailog.show();
				return true;
			} else {
				// With flag 0, entries above the one named by the current fragment's canonical
				// class name are popped and that entry stays. If no entry has that name, nothing
				// is popped, and the key event still reaches super.
				getSupportFragmentManager().popBackStack(m_fragmentCurr.getClass().getCanonicalName(), 0);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_ble_msg:
				// The banner tap is handled by the inherited processMsgLayoutOnclick.
				processMsgLayoutOnclick();
				break;
			default:
				break;
			}
		}
	};
}
