/*
 * Shows the user's delivery addresses in a list and lets them add or delete entries. Each resume
 * asks DesManager for page 0 with 8 rows, and DesManager answers through baseHandler with messages
 * that handleEventMsg routes. A query result refills the list and refreshes the adapter, a delete
 * request is passed on to DesManager, and a successful delete starts a fresh query. The adapter is
 * built once and wraps mListData, so the list is changed in place and never replaced.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.cylalix.bleswiping.ui.adapter.DesAdapter;
import cn.com.cylalix.bleswiping.ui.entity.DesInfoEntity;
import cn.com.cylalix.bleswiping.ui.manager.DesManager;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 配送地址管理
 */
public class DesManageActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The codes 0x590–0x593 (1424–1427) share one switch with DesEditActivity's MSG_DELETE_SUCCESS
     * and MSG_DELETE_FAIL (1005 and 1006), so new codes must not reuse any of these values.
     */
    public static final int MSG_DES_QUERY_START = 0x590;
    public static final int MSG_DES_QUERY_SUCCESS = 0x591;
    public static final int MSG_DES_QUERY_FAIL = 0x592;
    public static final int MSG_DES_DELETE_START = 0x593;

    private RelativeLayout layout_add; // 添加地址
    private LinearLayout layout_back; // 返回退出

    private ListView mListView; // 列表控件
    private DesAdapter mAdapter; // 列表适配器

    /**
     * Shared with DesAdapter, so while the adapter is attached it must be cleared and refilled in
     * place, never reassigned.
     */
    private List<DesInfoEntity> mListData = new ArrayList<DesInfoEntity>(); // 数据源

    // 分页查询
    private int mPageNo = 0;
    /**
     * Page 0 with 8 rows is the only page ever requested, and 8 is also the limit the add button
     * enforces.
     */
    private int mPageSize = 8;

    private View emptyView; // 空视图
    private DesManager desManager; // 管理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DesManager is handed baseHandler, so its start, success and failure results come back as
        // messages and not as direct calls.
        desManager = new DesManager(this, baseHandler);
    }

    @Override
    protected int getResID() {
        return R.layout.activity_des_manager;
    }

    @Override
    protected void intLayout() {

        layout_add = (RelativeLayout) findViewById(R.id.layout_add);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        mListView = (ListView) findViewById(R.id.list_dest);

        emptyView = findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);

    }

    @Override
    protected void setListener() {
        layout_add.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume also refreshes the list after returning from DesAddActivity.
        queryDesList(); // 每次进来强制刷新列表
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

            case R.id.layout_add:
                // The count comes from the last loaded list: with 8 entries the add screen stays
                // closed and a toast explains the limit.
                if (mListData.size() < 8) {
                    Intent intent = new Intent(DesManageActivity.this,
                            DesAddActivity.class);
                    startActivity(intent);
                } else {
                    showToast("最多只能添加8条地址哦");
                }

                break;
        }
    }

    @Override
    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);
        Logger.d("msg.what:" + msg.what);
        // Progress is dismissed for every message first, and MSG_DES_QUERY_START shows it again,
        // so the spinner stays up only between a query's start and its outcome.
        dismissProgress();
        switch (msg.what) {

            case MSG_DES_QUERY_START:
                showProgress("", "");
                break;

            case MSG_DES_QUERY_SUCCESS:
                mListData.clear();
                // msg.obj is cast unchecked to a DesInfoEntity list, and its items are copied into
                // the existing list so the adapter sees them.
                mListData.addAll((List<DesInfoEntity>) msg.obj);
                setupView();
                if (mListData.size() == 0) {
                    mListView.setEmptyView(emptyView);
                }
                break;

            case MSG_DES_QUERY_FAIL:
                showToast((String) msg.obj);
                break;

            case DesEditActivity.MSG_DELETE_SUCCESS: // 删除成功后重新查询
                queryDesList();
                break;

            case MSG_DES_DELETE_START:
                // msg.obj carries the record ID as a String, which is handed straight to
                // deleteDes.
                deleteDes((String) msg.obj);
                break;

            case DesEditActivity.MSG_DELETE_FAIL: // 删除失败
                showToast((String) msg.obj);
                break;
        }
    }

    private void setupView() {
        if (mAdapter == null) {
            // Created on the first successful query; later queries only call notifyDataSetChanged,
            // which works because the adapter wraps this same mListData instance.
            mAdapter = new DesAdapter(this, baseHandler, mListData);
            mListView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 查询地址列表
     */
    private void queryDesList() {
        String mUserName = mUserEntity.getUserName();
        String mToken = mUserEntity.getToken();
        Logger.e("查询的用户名是" + mUserName);
        // The user name and token are read from mUserEntity on each call, so a query always uses
        // the current login.
        desManager.queryDesList(mUserName, mToken, mPageNo, mPageSize);
    }

    /**
     * 删除地址
     *
     * @param recordID 地址的唯一标识
     */
    public void deleteDes(String recordID) {
        String mUserName = mUserEntity.getUserName();
        String mToken = mUserEntity.getToken();
        desManager.deleteDes(mUserName, mToken, recordID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mListData.clear();
        mListData = null;
    }

}
