/*
 * Day page of the analysis tab, showing today's hourly steps for type 0 or sleep for other types.
 * Data is requested from the band over BLE, and replies arrive through onGetStepDetailData or
 * onGetSleepData, which post message 0x1003 so the chart and summary text are rebuilt on the
 * handler. Steps come from a raw hourly list cached in preferences, with distance and calories
 * derived from a fixed stride and weight. Sleep comes from the reply bytes as 15-minute slots.
 */
package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.entity.AnalysisEntity;
import cn.com.cylalix.bleswiping.ui.entity.StepEntity;
import cn.com.cylalix.bleswiping.ui.entity.StepRawEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.bleswiping.widget.BarCharts;
import cn.com.cylalix.bleswiping.widget.pulltorefresh.PullToRefreshLayout;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import com.github.mikephil.charting.data.BarData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayTabView extends AnanlysisTabView{
	private LinearLayout textLayout;
	private BaseGraphView analysisGraph;
	private BarCharts  mBarCharts;
	/**
	 * This handler is separate from the base class's private one; because it has an initializer,
	 * it is assigned only after the base constructor returns and is still null while initLayout
	 * runs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1002:
				Toast.makeText(m_context, "登录超时，请退出重新登录！",
						Toast.LENGTH_SHORT).show();
				exitLogin(m_context);
				break;
			case 0x1003:
				// Step replies carry no payload, so the chart and text are rebuilt from the values
				// held in preferences.
				if(type==0){
					initStepChart();
					StepEntity mhealthEntity = (StepEntity) SharePreferencesUtil.getSharePreferences(StepEntity.class, m_context);
					if (mhealthEntity != null) {
						// Stored distance is divided by 1000 and printed with up to three
						// decimals, so 2345 becomes 2.345; calories are printed unscaled.
						double distance=Double.valueOf(mhealthEntity.getDis())/1000;
						double calorie=Double.valueOf(mhealthEntity.getCal());
						DecimalFormat   df   =new   DecimalFormat( "###0.###");
						((StepTextView)textLayout).setStep(mhealthEntity.getStep()+"");
						((StepTextView)textLayout).setDis(df.format(distance));
						((StepTextView)textLayout).setCal(df.format(calorie));
					}
				}else{
					mBarCharts = new BarCharts(m_context);
					mBarCharts.setYHeight(100);
					// The sleep bytes become one bar series labelled 0:00 to 24:00 with a y-height
					// of 100, replacing whatever chart_test held.
					BarData mData = mBarCharts.getBarData((byte[])msg.obj,"0:00", "24:00");
					mBarCharts.setData(mData);
					chart_test.removeAllViews();
					chart_test.addView(mBarCharts);
					showText((byte[])msg.obj);
				}
			// Both kinds reach this line, which ends the pull-to-refresh spinner.
			pf_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
				
			default:
				break;
			}
		}
	};
	public DayTabView(Context context) {
		super(context);
	}
	
	public DayTabView(Context context, int type) {
		super(context, type);
	}
	
	/**
	 * This runs from the base constructor after the template views are found. The step page sends
	 * a detail request, adds a StepGraph with data type 2 so only every fourth hour label shows,
	 * and draws from the cache at once, while the sleep page only sends a request. Without a
	 * stored band address, the page switches to the no-data layout with chart_test2 hidden.
	 */
	@Override
	public void initLayout() {
		if(type==0){
			getStepDetailData();
			analysisGraph = new StepGraph(m_context);
			textLayout = new StepTextView(m_context);
			analysisGraph.setType(2);
			chart_test.addView(analysisGraph);
			initStepChart();
			StepEntity mhealthEntity = (StepEntity) SharePreferencesUtil.getSharePreferences(StepEntity.class, m_context);
			if (mhealthEntity != null) {
				double distance=Double.valueOf(mhealthEntity.getDis())/1000;
				double calorie=Double.valueOf(mhealthEntity.getCal());
				DecimalFormat   df   =new   DecimalFormat( "###0.###");
				((StepTextView)textLayout).setStep(mhealthEntity.getStep()+"");
				((StepTextView)textLayout).setDis(df.format(distance));
				((StepTextView)textLayout).setCal(df.format(calorie));
			}
		}else{
			textLayout = new SleepTextView(m_context);
			getSleepData();
		}
		//步数的布局动态添加到上层
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		id_circle_menu_item_center.addView(textLayout,param);
		//判断是否绑定手环
		BleProfile mobj  = (BleProfile) SharePreferencesUtil.getSharePreferences(BleProfile.class, m_context);
		if (mobj == null || mobj.getAddr() == null) {
			hideData();
			chart_test2.setVisibility(View.GONE);
		}	
	}
	
	@Override
	public void backListener() {
		
	}

	@Override
	public void forwardListener() {
		
	}


	public DayTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}
	public DayTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private Double stepTokm(int steps) {
		// A fixed 0.65 m stride means 10000 steps gives 6.5 km.
		double mStep = 0.65;// 步长固定为0.65米
		double mKm = (steps * mStep) / 1000;
		return mKm;
	}
	private void setStepDayData(List<AnalysisEntity> mlist) {
		// These are parallel arrays with one slot per hourly entry and titles 0:00, 1:00 and so
		// on, so 24 entries end at 23:00.
		int[] steplist=new int[mlist.size()];
		double[] kelolist=new double[mlist.size()];
		double[] calolist=new double[mlist.size()];
		String[] title=new String[mlist.size()];
		for(int i=0;i<mlist.size();i++){
			steplist[i]=Integer.valueOf(mlist.get(i).getStep());
			kelolist[i]=Double.valueOf(mlist.get(i).getDis());
			calolist[i]=Double.valueOf(mlist.get(i).getCal());
			title[i]=i+":00";
		}
		analysisGraph.setxTitles(title);
		((StepGraph) analysisGraph).updateData(steplist,kelolist,calolist);
	}
	/**
	 * 获取卡路里
	 */
	public double getCal(int steps) {
		// Calories are 65 × km × 1.036, so 10000 steps gives 65 × 6.5 × 1.036 ≈ 437.7.
		double mCalo = 0;
		double K = stepTokm(steps);
		double W = 65;
		mCalo = W * K * 1.036;
		return mCalo;
	}

	@Override
	public void refresh() {
		if(type==0){
			getStepDetailData();
		}else{
			getSleepData();
		}
	}
	/*
	 * 退出
	 */
	public void exitLogin(Context context) {
		// This matches the base version, but it also clears the EVENT preference.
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
			SharedPreferencesTools.setPreferenceValue(context, "EVENT", "");
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			mgSharePre.removeSharePreferences(mUserEntity, UserEntity.class.getSimpleName());

		}
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		((Activity)context).finish();
	}
	private void showText(byte[] datas) {
		// Each byte is one 15-minute slot: 0 counts as deep, 1 as light and anything else as
		// awake. Ten deep slots are 150 minutes, split into 150/60 = 2 hours and 150%60 = 30
		// minutes.
		int deep=0;
		int light=0;
		int awake=0;
		for(int i=0;i<datas.length;i++){
			if(datas[i]==0){
				deep=deep+1;
			}else if(datas[i]==1){
				light=light+1;
			}else{
				awake=awake+1;
			}
		}
		((SleepTextView)textLayout).setDeep(deep*15/60+"小时"+deep*15%60+"分钟");
		((SleepTextView)textLayout).setLight(light*15/60+"小时"+light*15%60+"分钟");
		((SleepTextView)textLayout).setAwake(awake*15/60+"小时"+awake*15%60+"分钟");
	}

	
	/**
	 * 获取睡眠数据
	 */
	private void getSleepData() {
		// The request is fire-and-forget, and the reply comes back through onGetSleepData.
		byte[] req =  HealthManager.getInstance().getSleepData(0);
		ServiceManager.sendBleData(req);
	}
	private void getStepDetailData() {
		byte[] req =  HealthManager.getInstance().getSportDetailData(0);
		ServiceManager.sendBleData(req);
	}
	/**
	 * 收到睡眠数据
	 */
	public void onGetSleepData(byte[] datas) {
		analysisSleepData(datas);
	}
	/*
	 * 收到步数详细数据
	 */
	public void onGetStepDetailData() {
		// The message is posted empty, because the step branch of the handler reads preferences
		// rather than msg.obj.
		handler.sendEmptyMessage(0x1003);
	}
	
	private void analysisSleepData(byte[] data) {
		Log.e("SleepData",ConvertUtil.bytesToHex(data));
		// The bytes travel as msg.obj and are read back by the sleep branch of the 0x1003 case.
		handler.obtainMessage(0x1003,  data).sendToTarget();
	}
	private void initStepChart() {
		// The chart is drawn only when the cached raw data is stamped with today's yyyy-MM-dd
		// date. A stale date or missing raw string leaves the chart unchanged, and only a missing
		// cache entry sends a fresh request to the band.
		StepRawEntity mhealthEntity = (StepRawEntity) SharePreferencesUtil.getSharePreferences(StepRawEntity.class, m_context);
		if (mhealthEntity != null) {
        	Date nowDate=new Date();
    		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    		String date = sf.format(nowDate);
    		if(mhealthEntity.getDate()!=null){
    			if(mhealthEntity.getDate().equals(date)){
    				String data=mhealthEntity.getRawData();
    				if(data!=null){
    					List<Integer> list=readString(data);
    					List<AnalysisEntity> mlist=new ArrayList<AnalysisEntity>();
    					for(int i=0;i<list.size();i++){
    						AnalysisEntity analysisEntity=new AnalysisEntity();
    						analysisEntity.setStep(list.get(i));
    						// Each hourly count gets its calories and distance derived locally
    						// here.
    						analysisEntity.setCal(getCal(list.get(i)));
    						analysisEntity.setDis(stepTokm(list.get(i)));
    						mlist.add(analysisEntity);
    					}
    					setStepDayData(mlist);
    				}
    			}
    		}
		}else{
			getStepDetailData();
		}
	}
	private  List<Integer> readString(String data){
    	List<Integer> list=new ArrayList<Integer>();
    	int index;
    	int i;
    	// After spaces are removed, each number is cut between the previous separator and the next
    	// comma, or the closing bracket for the last one. For "[1, 2, 3]", 1 and 2 are cut before
    	// their commas, 3 is cut up to "]", and the next search finds neither, so the loop stops
    	// with [1, 2, 3].
    	data=data.replaceAll(" ", "");
    	index=data.indexOf("[");
    	i=index+1;
    	index=data.indexOf(",");
    	while(true){
    		 int mx=Integer.valueOf(data.substring(i, index));
    		 list.add(mx);
        	i=index+1;
        	index=data.indexOf(",",i);
        	if(index==-1){
        		index=data.indexOf("]",i);
        		if(index==-1){
        			break;
        		}
        	}
    	}
    	return list;
    }
}
