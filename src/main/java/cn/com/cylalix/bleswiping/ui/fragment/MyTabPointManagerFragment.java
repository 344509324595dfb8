/*
 * Points tab that shows the user's point total and one list. The list's adapter switches between
 * two caches: points in pointRecordEntities and exchange records in recordEntities. isGetPoint
 * records which tab is selected. Query results arrive in handleEventMsg, which refills the
 * matching cache and pushes it to the adapter only when that tab is the one showing. setListener
 * sends a first points query, and each onResume re-queries both lists for a logged-in user or
 * empties both for a guest.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.PointRuleAcitivy;
import cn.com.cylalix.bleswiping.ui.adapter.PointManagerAdapter;
import cn.com.cylalix.bleswiping.ui.entity.PointRecordEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.PointManager;
import cn.com.cylalix.bleswiping.ui.manager.PointRecordManager;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *积分管理页面
 */
public class MyTabPointManagerFragment extends BackHandledFragment {

    /**
     * Codes matched in handleEventMsg. All ten values differ, so one switch can separate them, and
     * each _ONRESUME success code is handled exactly like its plain success code.
     */
    public static final int QUERY_POINTS_START = 1001;
    public static final int QUERY_POINTS_SUCCESS_ONRESUME = 10004;
    public static final int QUERY_POINTS_SUCCESS = 1002;
    public static final int QUERY_POINTS_FAIL_ONRESUME = 10005;
    public static final int QUERY_POINTS_FAIL = 1003;


    public static final int QUERY_RECORDS_START = 10001;
    public static final int QUERY_RECORDS_SUCCESS_ONRESUME = 10006;
    public static final int QUERY_RECORDS_SUCCESS = 10002;
    public static final int QUERY_RECORDS_FAIL_ONRESUME = 10007;
    public static final int QUERY_RECORDS_FAIL = 10003;


    private View back;
    private TextView point;
    private View pointRule;
    private View pointShop;
    private View records;

    private ImageView score;
    private TextView scoreTv;

    private ImageView record;
    private TextView recordTv;

    private ListView listView;
    private View empty;
    private PointManager pointManager;
    private PointManagerAdapter pointManagerAdapter;
    private PointRecordManager pointRecordManager;
    /**
     * Paging never changes: page 1 with size 1000, so a list of up to 1000 entries arrives in one
     * reply. PointManager takes these as ints, while PointRecordManager takes them as strings such
     * as "1" and "1000".
     */
    private int pageNo = 1;
    private int pageSize = 1000;
    private UserEntity mUserEntity;
    /**
     * pointRecordEntities caches the points tab and recordEntities caches the records tab.
     * Both are cleared and refilled in place, never replaced, because the adapter may hold a
     * reference to either one.
     */
    private List<PointRecordEntity> pointRecordEntities = new ArrayList<>();
    private List<PointRecordEntity> recordEntities = new ArrayList<>();

    private boolean isLogin;
    /**
     * True while the points tab is selected and false for records. It starts as true to match the
     * adapter, which is built over pointRecordEntities.
     */
    private boolean isGetPoint = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);
        switch (msg.what) {
            case QUERY_POINTS_SUCCESS:
                pointRecordEntities.clear();
                pointRecordEntities.addAll((List<PointRecordEntity>)msg.obj);
                if (isGetPoint) {
                    pointManagerAdapter.setPointRecordEntities(pointRecordEntities);
                    pointManagerAdapter.notifyDataSetChanged();
                }
                break;
            case QUERY_POINTS_FAIL:
                showToast((String)msg.obj);
                break;
            case QUERY_RECORDS_SUCCESS:
                recordEntities.clear();
                recordEntities.addAll((List<PointRecordEntity>)msg.obj);
                if (!isGetPoint) {
                    pointManagerAdapter.setPointRecordEntities(recordEntities);
                    pointManagerAdapter.notifyDataSetChanged();
                }
                break;
            case QUERY_RECORDS_FAIL:
                showToast((String)msg.obj);
                break;

            case QUERY_POINTS_SUCCESS_ONRESUME:
                pointRecordEntities.clear();
                pointRecordEntities.addAll((List<PointRecordEntity>)msg.obj);
                if (isGetPoint) {

                    pointManagerAdapter.setPointRecordEntities(pointRecordEntities);
                    pointManagerAdapter.notifyDataSetChanged();
                }
                break;
            case QUERY_RECORDS_SUCCESS_ONRESUME:
                recordEntities.clear();
                recordEntities.addAll((List<PointRecordEntity>)msg.obj);
                if (!isGetPoint) {
                    pointManagerAdapter.setPointRecordEntities(recordEntities);
                    pointManagerAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected int getResID() {
        return R.layout.act_point_manager;
    }

    @Override
    protected void intLayout() {

        back = mViewRoot.findViewById(R.id.layout_back);
        back.setVisibility(View.GONE);

        point = (TextView) mViewRoot.findViewById(R.id.point);
        pointRule = mViewRoot.findViewById(R.id.pointRule);

        pointShop = mViewRoot.findViewById(R.id.pointShop);
        empty = mViewRoot.findViewById(R.id.empty);

        records = mViewRoot.findViewById(R.id.records);

        score = (ImageView) mViewRoot.findViewById(R.id.score);
        scoreTv = (TextView) mViewRoot.findViewById(R.id.scoreTv);
        record = (ImageView) mViewRoot.findViewById(R.id.record);
        recordTv = (TextView) mViewRoot.findViewById(R.id.recordTv);
        listView = (ListView) mViewRoot.findViewById(R.id.listview);
        listView.setEmptyView(empty);
        pointManager = new PointManager(getActivity(), baseHandler);
        // Both managers share baseHandler.
        pointRecordManager = new PointRecordManager(getActivity(), baseHandler);
        pointManagerAdapter = new PointManagerAdapter(getActivity(), pointRecordEntities);
        listView.setAdapter(pointManagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUserEntity = baseActivity.getmUserEntity();
        isLogin = baseActivity.isLogin();
        Logger.e("服务端返回的积分总数是:" + mUserEntity.getPoint());
        point.setText(mUserEntity.getPoint());
            if (isLogin) {
                pointManager.queryPoints(mUserEntity.getUserName(), mUserEntity.getToken(), pageNo, pageSize, true);
                pointRecordManager.queryPointRecords(mUserEntity.getUserName(), mUserEntity.getToken(), pageNo + "", pageSize + "", true);
            }else {
                point.setText("0");
                pointRecordEntities.clear();
                recordEntities.clear();
                pointManagerAdapter.notifyDataSetChanged();
            }

    }

    @Override
    protected void setListener() {
        mUserEntity = baseActivity.getmUserEntity();
        isLogin = baseActivity.isLogin();

        if (isLogin) {
            pointManager.queryPoints(mUserEntity.getUserName(), mUserEntity.getToken(), pageNo, pageSize, false);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pointShop.setOnClickListener(new View.OnClickListener() {
            // Selects points. A non-empty cache is shown at once. An empty cache starts a query
            // for a logged-in user, and its reply is displayed because isGetPoint is already true.
            // A guest gets a plain startActivity to login, so nothing here resumes the tap. The
            // listener reads mUserEntity and isLogin at click time, so it sees the values from the
            // latest onResume.
            @Override
            public void onClick(View v) {
                isGetPoint = true;
                if (pointRecordEntities != null && pointRecordEntities.size() != 0) {
                    pointManagerAdapter.setPointRecordEntities(pointRecordEntities);
                    pointManagerAdapter.notifyDataSetChanged();
                }else {
                    if (isLogin) {
                        pointManager.queryPoints(mUserEntity.getUserName(), mUserEntity.getToken(), pageNo, pageSize, false);
                    }else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
                // The icons and label colours are swapped after either branch, so the highlight
                // follows the tap even when nothing loads.
                score.setBackgroundDrawable(getResources().getDrawable(R.drawable.score));
                scoreTv.setTextColor(getResources().getColor(R.color.red));
                record.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_exchange_black));
                recordTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.black));


            }
        });

        records.setOnClickListener(new View.OnClickListener() {
            // Mirrors the points tab for recordEntities and queries PointRecordManager with string
            // paging values. isGetPoint is set to false first, so the reply to this query is the
            // one that gets displayed.
            @Override
            public void onClick(View v) {
                isGetPoint = false;
                if (recordEntities != null && recordEntities.size() != 0) {
                    pointManagerAdapter.setPointRecordEntities(recordEntities);
                    pointManagerAdapter.notifyDataSetChanged();
                }else {
                    if (isLogin) {
                        pointRecordManager.queryPointRecords(mUserEntity.getUserName(), mUserEntity.getToken(), pageNo + "", pageSize + "", false);
                    }else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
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
                // Opens the rules screen with no login check.
                getActivity().startActivity(new Intent(getActivity(), PointRuleAcitivy.class));
            }
        });

    }

    @Override
    protected void initModule() {


    }

}
