/*
 * Lists the user's exchange records: onCreate starts one record query through PointRecordManager,
 * and the outcome comes back as a message handled in handleEventMsg, which fills the list or shows
 * the error. The list object is shared with the adapter built in intLayout, so results are copied
 * into it and the adapter is notified rather than replaced.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.com.cylalix.bleswiping.ui.adapter.PointRecordAdapter;
import cn.com.cylalix.bleswiping.ui.entity.PointRecordEntity;
import cn.com.cylalix.bleswiping.ui.manager.PointRecordManager;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;
import java.util.List;

public class PointRecordManagerActivity extends BaseActivity {
	
	/**
	 * Codes 10001 to 10003, the same values as in PointManagerActivity.
	 */
	public static final int QUERY_RECORDS_START = 0x2711;
	public static final int QUERY_RECORDS_SUCCESS = QUERY_RECORDS_START + 1;
	public static final int QUERY_RECORDS_FAIL = QUERY_RECORDS_START + 2;
	
	private ListView listView;
	private PointRecordManager pointRecordManager;
	private PointRecordAdapter pointRecordAdapter;
	private int pageNo = 1;
	private int pageSize = 1000;
	private List<PointRecordEntity> pointRecordEntities = new ArrayList<PointRecordEntity>();
	private View back;
	private View empty;
	
	@Override
	protected void handleEventMsg(Message msg) {
		super.handleEventMsg(msg);
		switch (msg.what) {
		// The progress dialog shown at query start is dismissed in both the success and failure
		// branches.
		case QUERY_RECORDS_START:
			showProgress("", "正在查询..");
		
			break;
		case QUERY_RECORDS_SUCCESS:
			dismissProgress();
			
			pointRecordEntities.clear();
			pointRecordEntities.addAll((List<PointRecordEntity>) msg.obj);
			pointRecordAdapter.notifyDataSetChanged();
			break;
		case QUERY_RECORDS_FAIL:
			String msgStr = (String) msg.obj;
			showToast(msgStr);
			dismissProgress();
			break;

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for page 1 with size 1000, passed as strings; pointRecordManager comes from
		// intLayout, so it must exist by the time super.onCreate returns.
		pointRecordManager.queryPointRecords(mUserEntity.getUserName(), mUserEntity.getToken(), ""+pageNo, ""+pageSize, false);
	}
	
	@Override
	protected int getResID() {
		return R.layout.exchange_record;
	}

	@Override
	protected void intLayout() {
		listView = (ListView) findViewById(R.id.listview);
		back = findViewById(R.id.layout_back);
		empty = findViewById(R.id.empty);
		listView.setEmptyView(empty);
		pointRecordAdapter = new PointRecordAdapter(this, pointRecordEntities);
		listView.setAdapter(pointRecordAdapter);
		
		pointRecordManager = new PointRecordManager(this, baseHandler);
		
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
