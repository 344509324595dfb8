/*
 * Shows the user's point balance and two lists that share one ListView and adapter: point entries
 * and exchange records. The balance text comes from the stored "point" preference, and the lists
 * are fetched by PointManager and PointRecordManager, which are given baseHandler; their results
 * are handled as messages in handleEventMsg. Each list is kept in its own field, so switching tabs
 * reuses a filled list and queries again only while it is empty. Tab taps also swap icons and text
 * colors to mark the active tab, and the rule view opens PointRuleAcitivy.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.adapter.PointManagerAdapter;
import cn.com.cylalix.bleswiping.ui.entity.PointRecordEntity;
import cn.com.cylalix.bleswiping.ui.manager.PointManager;
import cn.com.cylalix.bleswiping.ui.manager.PointRecordManager;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;
import java.util.List;

public class PointManagerActivity extends BaseActivity {
	
	/**
	 * Point-query message codes: 1001 for start, 1002 for success, 1003 for failure.
	 */
	public static final int QUERY_POINTS_START = 1001;
	public static final int QUERY_POINTS_SUCCESS = QUERY_POINTS_START + 1;
	public static final int QUERY_POINTS_FAIL = QUERY_POINTS_START + 2;
	
	/**
	 * Record-query codes 0x2711 (10001) to 10003, the same values PointRecordManagerActivity uses.
	 */
	public static final int QUERY_RECORDS_START = 0x2711;
	public static final int QUERY_RECORDS_SUCCESS = QUERY_RECORDS_START + 1;
	public static final int QUERY_RECORDS_FAIL = QUERY_RECORDS_START + 2;
	
	private View back;
	private ListView listView;
	private PointManager pointManager;
	private PointRecordManager pointRecordManager;
	private PointManagerAdapter pointManagerAdapter;
	/**
	 * Both queries ask for page 1 with a page size of 1000, so one request fetches up to 1000
	 * entries and no further page is ever requested.
	 */
	private int pageNo = 1;
	private int pageSize = 1000;
	/**
	 * Cache of point entries, filled on QUERY_POINTS_SUCCESS and also the list the adapter starts
	 * with.
	 */
	private List<PointRecordEntity> pointRecordEntities = new ArrayList<PointRecordEntity>();
	/**
	 * Cache of exchange records, filled on QUERY_RECORDS_SUCCESS.
	 */
	private List<PointRecordEntity> exchangeRecordEntities = new ArrayList<PointRecordEntity>();
	private View empty;
	private TextView point;
	
	private View pointRule;
	
	private View pointShop;
	private View records;
	
	private ImageView score;
	private TextView scoreTv;
	private ImageView record;
	private TextView recordTv;
	
	@Override
	protected void handleEventMsg(Message msg) {
		super.handleEventMsg(msg);
		switch (msg.what) {
		
		// The cached lists are cleared and refilled in place rather than replaced, so the adapter
		// and the tab handlers keep seeing the same list objects.
		case QUERY_POINTS_SUCCESS:
			pointRecordEntities.clear();
			pointRecordEntities.addAll((List<PointRecordEntity>) msg.obj);
			
			pointManagerAdapter.setPointRecordEntities(pointRecordEntities);
			pointManagerAdapter.notifyDataSetChanged();
			
			break;
		case QUERY_POINTS_FAIL:
			String msgStr = (String) msg.obj;
			showToast(msgStr);
			break;
			
		// Record results become the adapter's data, switching the ListView to the exchange tab's
		// contents.
		case QUERY_RECORDS_SUCCESS:
			dismissProgress();
			exchangeRecordEntities.clear();
			exchangeRecordEntities.addAll((List<PointRecordEntity>) msg.obj);
			
			pointManagerAdapter.setPointRecordEntities(exchangeRecordEntities);
			pointManagerAdapter.notifyDataSetChanged();
			break;
		case QUERY_RECORDS_FAIL:
			String msgStr1 = (String) msg.obj;
			showToast(msgStr1);
			dismissProgress();
			break;

		}
	}
	
	/**
	 * point and pointManager are assigned in intLayout, so they must already be set when
	 * super.onCreate returns; the point list is then queried once at start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		point.setText(SharedPreferencesTools.getPreferenceValue(PointManagerActivity.this, "point"));
		pointManager.queryPoints(mUserEntity.getUserName(), mUserEntity.getToken(), pageNo, pageSize, false);
	}
	
	@Override
	protected int getResID() {
		return R.layout.act_point_manager;
	}

	@Override
	protected void intLayout() {
		
		back = findViewById(R.id.layout_back);
		point = (TextView) findViewById(R.id.point);
		pointRule  = findViewById(R.id.pointRule);
		pointShop = findViewById(R.id.pointShop);
		empty = findViewById(R.id.empty);
		records = findViewById(R.id.records);
		score = (ImageView) findViewById(R.id.score);
		scoreTv = (TextView) findViewById(R.id.scoreTv);
		record = (ImageView) findViewById(R.id.record);
		recordTv = (TextView) findViewById(R.id.recordTv);
		
		listView = (ListView) findViewById(R.id.listview);
		
		// The empty view shows whenever the adapter has no rows, including before the first result
		// arrives.
		listView.setEmptyView(empty);
		pointManager = new PointManager(this, baseHandler);
		pointRecordManager = new PointRecordManager(this, baseHandler);
		pointManagerAdapter = new PointManagerAdapter(this, pointRecordEntities);
		listView.setAdapter(pointManagerAdapter);
		
	}

	@Override
	protected void setListener() {
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		pointShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty cached list is shown at once; an empty one triggers a fresh query
				// whose result arrives through handleEventMsg.
				if(pointRecordEntities != null && pointRecordEntities.size() != 0){
					pointManagerAdapter.setPointRecordEntities(pointRecordEntities);
					pointManagerAdapter.notifyDataSetChanged();
				}else {
					pointManager.queryPoints(mUserEntity.getUserName(), mUserEntity.getToken(), pageNo, pageSize, false);
				}
				score.setBackgroundDrawable(getResources().getDrawable(R.drawable.score));
				scoreTv.setTextColor(getResources().getColor(R.color.red));
				
				record.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_exchange_black));
				recordTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.black));
			}
		});
		
		records.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(exchangeRecordEntities != null && exchangeRecordEntities.size() != 0){
					pointManagerAdapter.setPointRecordEntities(exchangeRecordEntities);
					pointManagerAdapter.notifyDataSetChanged();
				}else {
					// The record query takes page number and size as strings, hence the ""+
					// conversions.
					pointRecordManager.queryPointRecords(mUserEntity.getUserName(), mUserEntity.getToken(), ""+pageNo, ""+pageSize, false);
				}
				score.setBackgroundDrawable(getResources().getDrawable(R.drawable.score_black));
				scoreTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.black));
				
				record.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_exchange));
				recordTv.setTextColor(getResources().getColor(R.color.red));
			}
		});
		
		pointRule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PointManagerActivity.this, PointRuleAcitivy.class));
			}
		});
	}


}
