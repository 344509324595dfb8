/*
 * Base class for the analysis tab pages. The (Context, int) constructor inflates a shared template
 * into this layout, finds its chart, summary and no-data views, lets the subclass fill them
 * through initLayout, and wires pull-to-refresh to refresh. If the network is down at
 * construction, the page starts in the no-data layout and a connectivity receiver is registered.
 * When mobile or Wi-Fi later reports connected, the receiver posts to a handler that calls
 * refresh, and the receiver is unregistered when the view leaves the window.
 */
package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.utils.NetworkUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.bleswiping.widget.pulltorefresh.PullToRefreshLayout;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

public abstract class AnanlysisTabView extends LinearLayout{
	/**
	 * The template is inflated with attachToRoot true, so inflate returns this layout itself;
	 * lookups on this field search the inflated children.
	 */
	public View m_vwRoot;
	public PullToRefreshLayout pf_layout;
	private static final int NET_CHANGE = 1;//网络改变

	public LinearLayout chart_test;
	public LinearLayout chart_test2;
	public LinearLayout id_circle_menu_item_center;
	
	public ImageView iv_nomark;
	public ImageView iv_bottom_pic;
	public RelativeLayout backlayout;
	public Context m_context;
	public int type;
	/**
	 * This handler is created while the view is constructed, so it is bound to that thread's
	 * looper and refresh runs there, not on the broadcast thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_CHANGE:
				refresh();
				break;
			}
		}
	};
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			try {
				final String sAction = intent.getAction();

				Log.e("BleService", "action:" + sAction);
		
				// 监听网络的连接状态
				if (sAction.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
					NetworkInfo mobNetInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Either network being connected triggers a reload, and a broadcast with both
					// down does nothing; a null NetworkInfo ends in the catch below, which only
					// prints the trace.
					if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
						handler.sendEmptyMessage(NET_CHANGE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * This returns the inflated root, which is this layout; the constructors without a type
	 * inflate nothing, so here it stays null.
	 */
	@Override
	public View getRootView() {
		return m_vwRoot;
	}

	public abstract void initLayout();
	public abstract void refresh();
	public abstract void backListener();
	public abstract void forwardListener();
	/**
	 * Only the (Context, int) constructor inflates and initialises; this one and the AttributeSet
	 * ones leave m_context and every view field null.
	 */
	public AnanlysisTabView(Context context) {
		super(context);
		
	}

	public AnanlysisTabView(Context context, int type) {
		super(context);
		// type and m_context must be set before preInit and initLayout, which read them;
		// initLayout is the subclass override and runs before the subclass's own field
		// initializers.
		this.type = type;
		m_context=context;
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		m_vwRoot = mLayoutInflater.inflate(
				R.layout.layout_analysis_template, this, true);
		preInit();
		initLayout();
		// This only happens when offline at construction; when online, no receiver is registered
		// and reloads come only from pull-to-refresh.
		if (!NetworkUtil.checkNet(m_context)) {
			hideData();
			registerReceiver();
		}
		setListener();
		
		
	}

	public AnanlysisTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public AnanlysisTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private void preInit() {
		chart_test = (LinearLayout) m_vwRoot.findViewById(R.id.chart_test);
		chart_test2 = (LinearLayout) m_vwRoot.findViewById(R.id.chart_test2);
		id_circle_menu_item_center = (LinearLayout) m_vwRoot.findViewById(R.id.id_circle_menu_item_center);
		backlayout = (RelativeLayout) m_vwRoot.findViewById(R.id.backlayout);
		iv_nomark = (ImageView) m_vwRoot.findViewById(R.id.iv_nomark);
		iv_bottom_pic = (ImageView) m_vwRoot.findViewById(R.id.iv_bottom_pic);
		// Type 0 gets the step footer picture and any other type gets the sleep one.
		if(type==0){
			iv_bottom_pic.setBackgroundResource(R.drawable.analysis_step_pic);
		}else {
			iv_bottom_pic.setBackgroundResource(R.drawable.analysis_sleep_pic);
		}
		pf_layout = (PullToRefreshLayout) m_vwRoot.findViewById(R.id.refresh_view);
	}
	/**
	 * 无数据时显示
	 */
	public void hideData() {
		// This hides the chart and the centre summary and shows the backlayout placeholder,
		// leaving chart_test2 as it is; showData is the exact inverse.
		chart_test.setVisibility(LinearLayout.GONE);
		id_circle_menu_item_center.setVisibility(LinearLayout.GONE);
		backlayout.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * 有数据时显示
	 */
	public void showData() {
		chart_test.setVisibility(LinearLayout.VISIBLE);
		id_circle_menu_item_center.setVisibility(LinearLayout.VISIBLE);
		backlayout.setVisibility(LinearLayout.GONE);
	}
	
	
	public void exitLogin(Context context) {
		// If a stored user with a name exists, this overwrites the stored UserEntity with a blank
		// one and then removes it, clears nickName and username only for qq or weixin names, and
		// clears MonthStep and all WebView cookies. Login opens in every case, and context is cast
		// to Activity and finished, so it must be an Activity.
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(context);
		UserEntity mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
		if (mUserEntity != null && mUserEntity.getUserName() != null) {
			SharePreferencesUtil sz = new SharePreferencesUtil(context);
			UserEntity user = new UserEntity();
			sz.setSharePreferences(user, "UserEntity");
			if(SharedPreferencesTools.getPreferenceValue(context, "username").contains("qq"))
			{
				SharedPreferencesTools.setPreferenceValue(context, "nickName", "");
				SharedPreferencesTools.setPreferenceValue(context, "username", "");
			}else if(SharedPreferencesTools.getPreferenceValue(context, "username").contains("weixin"))
			{
				SharedPreferencesTools.setPreferenceValue(context, "nickName", "");
				SharedPreferencesTools.setPreferenceValue(context, "username", "");
			}
			SharedPreferencesTools.setPreferenceValue(context, "MonthStep", "");
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			mgSharePre.removeSharePreferences(mUserEntity, UserEntity.class.getSimpleName());

		}
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		((Activity)context).finish();
	}
	private void setListener(){
		// Pull-down calls refresh, and ending the spinner is left to the refresh implementation;
		// load-more is ignored.
		pf_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refresh();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				
			}

		});
	}
	
	private void registerReceiver() {

		IntentFilter fmf = new IntentFilter();
		fmf.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		m_context.registerReceiver(networkReceiver, fmf);
		// This flag lets onDetachedFromWindow unregister only a receiver that was registered,
		// since unregistering one that was not would throw.
		receiverRegistered = true;
	}

	private boolean receiverRegistered;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen is closing: the network receiver registered at construction goes with it.
		if (receiverRegistered) {
			m_context.unregisterReceiver(networkReceiver);
			receiverRegistered = false;
		}
	}
}
