/*
 * Shows a list of ad entries loaded through AdMarketManager and opens the tapped entry's link in
 * MyWebBrowserActivity. The manager is given baseHandler, so its results come back as messages to
 * handleEventMsg. A success message refills the shared list and refreshes the adapter, and a
 * failure shows the message text as a toast. A new fetch starts on every onResume, after
 * BaseActivity has bound the views and onCreate has created the list and the manager.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.cylalix.bleswiping.ui.adapter.AdMarketAdapter;
import cn.com.cylalix.bleswiping.ui.entity.AdEntity;
import cn.com.cylalix.bleswiping.ui.manager.AdMarketManager;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告超市
 */
public class AdMarketActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public final static int MSG_GETAD_SUCCESS = 0x560;
	public final static int MSG_GETAD_FAIL = 0x561;
	public final static int MSG_GETAD_START = 0x562;

	private LinearLayout layout_back;// 返回
	private ListView mListView;// 广告列表
	private View emptyView;// 数据为空的显示布局
	private AdMarketAdapter mAdapter;// listView适配器
	/**
	 * The adapter is given this same list instance, so it is always cleared and refilled in place,
	 * never replaced.
	 */
	private List<AdEntity> mListData;// 数据
	private static final String advCode = "shop_adv";
	private AdMarketManager adManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListData = new ArrayList<AdEntity>();
		adManager = new AdMarketManager(AdMarketActivity.this, baseHandler);
	}

	@Override
	protected int getResID() {
		return R.layout.activity_ad_list;
	}

	@Override
	protected void intLayout() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		mListView = (ListView) findViewById(R.id.list_ad);
		emptyView = findViewById(R.id.empty_ad);
	}

	@Override
	protected void setListener() {
		layout_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The branch below works on whatever mListData already holds: it attaches the empty view
		// when the list has no entries, otherwise it refreshes the adapter.
		adManager.getAd(advCode);

		if (mListData.size() == 0) {
			mListView.setEmptyView(emptyView);
		} else {
			setupView();
		}
	}

	@Override
	protected void handleEventMsg(Message msg) {
		super.handleEventMsg(msg);
		Logger.d("msg.what:" + msg.what);
		// Runs for every message code, before the switch, so the progress dialog is closed even
		// for codes this class does not handle.
		dismissProgress();
		switch (msg.what) {
		case MSG_GETAD_SUCCESS:
			mListData.clear();
			// msg.obj must be a List of AdEntity; a null obj makes addAll throw.
			mListData.addAll((List<AdEntity>) (msg.obj));
			setupView();
			if (mListData.size() == 0) {
				mListView.setEmptyView(emptyView);
			}
			break;
		case MSG_GETAD_FAIL:
			showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 初始化view
	private void setupView() {
		// The adapter is created once and bound to mListData; later calls only notify it that the
		// list changed.
		if (mAdapter == null) {
			mAdapter = new AdMarketAdapter(AdMarketActivity.this, mListData);
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mListData directly because the list view has no header rows.
		AdEntity adEntity = mListData.get(position);
		Intent intent = new Intent(AdMarketActivity.this,
				MyWebBrowserActivity.class);
		intent.putExtra("title", "手环商城");
		intent.putExtra("type", MyWebBrowserActivity.SELF_MARKET);
		intent.putExtra("url", adEntity.getLink());
		Logger.d("访问的网址是:" + adEntity.getLink());
		startActivity(intent);
	}

}
