/*
 * Builds the root tab screen with four tabs. Each tab starts its own activity: home, wallet, the
 * KwyMoneyTabActivity tab and the "my" tab. The tab host and this instance are kept in static
 * fields so other code can reach them. On each tab change the selected label turns red and the
 * others turn black.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

public class MyTabActivity extends TabActivity {

	/**
	 * Static so other activities can switch tabs. The fields are set in initViews and keep
	 * pointing at the last created instance.
	 */
	public static TabHost mTabHost;
	public static MyTabActivity myTabActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), which matches the @TargetApi(19) on
		// the helper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setTranslucentStatus(true);

		setContentView(R.layout.tab_main);
		initViews();
		addListener();
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// true ORs the flag into the window flags and false clears only that bit. The other flag
		// bits are left unchanged.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initViews() {
		getResources();
		myTabActivity = MyTabActivity.this;
		mTabHost = getTabHost();
		// A transparent divider, so the tab indicators sit edge to edge.
		mTabHost.getTabWidget().setDividerDrawable(
				android.R.color.transparent);

		Intent intent_shouye = new Intent();
		intent_shouye.setClass(this, KwyHomeTabActivity.class);
		View shouye = LayoutInflater.from(this).inflate(R.layout.tab_layout,
				null);
		((TextView) shouye.findViewById(R.id.tv)).setText("首页");
		// The tag equals the label text, and setCurrentTabByTag later selects tabs by that string.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("首页")
				.setIndicator(shouye).setContent(intent_shouye);
		mTabHost.addTab(tabSpec);

		Intent intent_qianbao = new Intent();
		intent_qianbao.setClass(this, KwyWalletTabActivity.class);
		View qianbao = LayoutInflater.from(this).inflate(R.layout.tab_layout1,
				null);
		((TextView) qianbao.findViewById(R.id.tv)).setText("钱包");
		tabSpec = mTabHost.newTabSpec("钱包").setIndicator(qianbao)
				.setContent(intent_qianbao);
		mTabHost.addTab(tabSpec);

		Intent intent_kawabi = new Intent();
		intent_kawabi.setClass(this, KwyMoneyTabActivity.class);
		View kawabi = LayoutInflater.from(this).inflate(R.layout.tab_layout2, null);
		((TextView) kawabi.findViewById(R.id.tv)).setText("卡娃币");
		tabSpec = mTabHost.newTabSpec("卡娃币").setIndicator(kawabi)
				.setContent(intent_kawabi);
		mTabHost.addTab(tabSpec);

		Intent intent_wode = new Intent();
		intent_wode.setClass(this, KwyMyTabActivity.class);
		View wode = LayoutInflater.from(this).inflate(R.layout.tab_layout3,
				null);
		((TextView) wode.findViewById(R.id.tv)).setText("我的");
		tabSpec = mTabHost.newTabSpec("我的").setIndicator(wode)
				.setContent(intent_wode);
		mTabHost.addTab(tabSpec);
		// 设置默认
		mTabHost.setCurrentTabByTag("首页");
	}

	private void addListener() {
		// The listener is attached after the default tab is chosen, so the first label colors come
		// from the tab layouts until the user switches tabs.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
				mTabHost.setCurrentTabByTag(s);
				updateTab();
			}
		});
	}

	private void updateTab() {
		// Walks every indicator view and finds its R.id.tv label. Each tab layout must contain a
		// TextView with that id, or the cast and setTextColor fail.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tv);
			if (mTabHost.getCurrentTab() == i) {
				tv.setTextColor(this.getResources().getColor(
						com.androidcat.utilities.R.color.red_one));
			} else {
				tv.setTextColor(this.getResources().getColor(
						R.color.black_2));
			}
		}

	}

}
