/*
 * Shows one week of step or sleep history in a chart plus a summary panel, and pages backward and
 * forward week by week. The constructor and refresh ask ServerManager for the week containing
 * weekShow. Results come back as Handler messages, which fill seven Monday-to-Sunday slots for the
 * graph and read the weekly totals from shared preferences. compareWithPreWeek stops paging before
 * the user's registration week, and compareWithWeek stops paging past the current week.
 */
package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.entity.AnalysisEntity;
import cn.com.cylalix.bleswiping.ui.entity.AnalysisHistoryEntity;
import cn.com.cylalix.bleswiping.ui.entity.SleepHisEntity;
import cn.com.cylalix.bleswiping.ui.entity.SleepListEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.ServerManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.CalendarUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.widget.pulltorefresh.PullToRefreshLayout;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekTabView extends AnanlysisTabView {

	public WeekTabView(Context context) {
		super(context);
	}

	/**
	 * Field initializers, including handler, run after super() returns and before this body, so
	 * the ServerManager gets a live handler; refresh then requests the week held in weekShow.
	 */
	public WeekTabView(Context context, int type) {
		super(context, type);
		manager = new ServerManager(m_context, handler);
		refresh();
	}

	public WeekTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WeekTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private BaseGraphView analysisGraph;

	private LinearLayout textLayout;

	/**
	 * Starts false because the current week is shown first; stepping back sets it true, and
	 * compareWithWeek recomputes it when stepping forward.
	 */
	private boolean nextWeekClickable = false;

	/**
	 * Set only by refresh, so only responses to a refresh finish the pull-to-refresh animation.
	 */
	private boolean isRefreshing=false;
	
	/**
	 * Holds any date inside the displayed week. Only its leading yyyy-MM-dd is ever parsed,
	 * because SimpleDateFormat.parse(String) ignores trailing text such as the time part written
	 * here.
	 */
	private String weekShow;
	@Override
	public void initLayout() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		weekShow = dateFormat.format(date);
		// Type 0 pairs the step graph and panel, any other type the sleep ones; the handler casts
		// textLayout and analysisGraph to match this choice.
		if (type == 0) {
			analysisGraph = new StepGraph(m_context);
			textLayout = new StepTextView(m_context);
		} else {
			analysisGraph = new SleepGraph(m_context);
			textLayout = new SleepTextView(m_context);
		}
		analysisGraph.setType(0);
		chart_test.addView(analysisGraph);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		id_circle_menu_item_center.addView(textLayout, param);

	}
	private ServerManager manager;
	@Override
	public void backListener() {
		// Steps back only while the Monday of the shown week is later than the registration date.
		// The request is sent only when a login token is stored, but weekShow moves back either
		// way.
		if (this.compareWithPreWeek(weekShow)) {
			String lastWeek = CalendarUtil.getPreWeek(weekShow);
			SharePreferencesUtil mgSharePre = new SharePreferencesUtil(m_context);
			UserEntity mUserEntity = (UserEntity) mgSharePre
					.getSharePreferences(UserEntity.class);
			if(mUserEntity!=null&&mUserEntity.getToken()!=null){
				SharePreferencesUtil spBle=new SharePreferencesUtil(m_context);
				BleProfile objBle=(BleProfile)spBle.getSharePreferences(BleProfile.class);
				// With no saved BLE profile or address, the step request goes out with an empty
				// address.
				String adress="";
				if(objBle!=null&&objBle.getAddr()!=null){
					adress=objBle.getAddr();
				}
				if(type==0){
					manager.getWeekStepData(adress,lastWeek);
				}else{
					manager.getWeekSleepData(lastWeek);
				}
			}
			nextWeekClickable = true;
			weekShow = lastWeek;
			// The return value is unused here; nextWeekClickable is already forced true above.
			this.compareWithPreWeek(weekShow);
		} else {
			Toast.makeText(m_context, "没有更早之前的数据",  Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void forwardListener() {
		// Forward paging is only possible after at least one step back, and compareWithWeek clears
		// the flag once the target week reaches the current one.
		if (nextWeekClickable) {
			String nextWeek = CalendarUtil.getNextWeek(weekShow);
			String text = this.compareWithWeek(nextWeek);
			SharePreferencesUtil mgSharePre1 = new SharePreferencesUtil(m_context);
			UserEntity mUserEntity1 = (UserEntity) mgSharePre1
					.getSharePreferences(UserEntity.class);
			if(mUserEntity1!=null&&mUserEntity1.getToken()!=null){
				SharePreferencesUtil spBle=new SharePreferencesUtil(m_context);
				BleProfile objBle=(BleProfile)spBle.getSharePreferences(BleProfile.class);
				String adress="";
				if(objBle!=null&&objBle.getAddr()!=null){
					adress=objBle.getAddr();
				}
				if(type==0){
					manager.getWeekStepData(adress,nextWeek);
				}else{
					manager.getWeekSleepData(nextWeek);
				}
			}
			if ("".equals(text)) {
			} else {
			}
			weekShow = nextWeek;
		}
	}

	@Override
	public void refresh() {
		// This marks the next data or failure message as the one that ends the pull-to-refresh.
		isRefreshing=true;
		if (type == 0) {
			SharePreferencesUtil spBle=new SharePreferencesUtil(m_context);
			BleProfile objBle=(BleProfile)spBle.getSharePreferences(BleProfile.class);
			String adress="";
			if(objBle!=null&&objBle.getAddr()!=null){
				adress=objBle.getAddr();
			}
			manager.getWeekStepData(adress,weekShow);
		} else {
			manager.getWeekSleepData(weekShow);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// weekly step data loaded
			case 4101: {
				if(isRefreshing){
					pf_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
					isRefreshing=false;
				}
				showData();
				// msg.obj is assumed to be the list of daily step records for the requested week.
				ArrayList<AnalysisEntity> mlist = (ArrayList<AnalysisEntity>) msg.obj;
				setStepWeekData(mlist);
				
				SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
						m_context);
				AnalysisHistoryEntity analysisHisEntity=(AnalysisHistoryEntity)mgSharePre.getSharePreferences(AnalysisHistoryEntity.class);
				if(analysisHisEntity!=null&&analysisHisEntity.getWeekCalorie()!=null&&analysisHisEntity.getWeekDistance()!=null){
					double distance=Double.valueOf(analysisHisEntity.getWeekDistance());
					double calorie=Double.valueOf(analysisHisEntity.getWeekCalorie());
					// The pattern keeps up to three decimals and drops trailing zeros, e.g.
					// 12.34567 shows as "12.346" and 5.0 as "5".
					DecimalFormat df = new DecimalFormat("###0.###");
					((StepTextView) textLayout).setStep(String.valueOf(analysisHisEntity.getWeekStep()));
					((StepTextView) textLayout).setDis(df.format(distance));
					((StepTextView) textLayout).setCal(df.format(calorie));
				}
				break;
			}
			// weekly step data request failed
			case 4103:
				if(isRefreshing){
					pf_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
					isRefreshing=false;
				}
				showData();
				List<AnalysisEntity> mlist2 = new ArrayList<AnalysisEntity>();
				setStepWeekData(mlist2);
				break;
			// weekly sleep data loaded
			case 4104: {
				if(isRefreshing){
					pf_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
					isRefreshing=false;
				}
				showData();
				// msg.obj is assumed to be the list of daily sleep records for the requested week.
				ArrayList<SleepListEntity> mlist = (ArrayList<SleepListEntity>) msg.obj;

				setSleepWeekData(mlist);
				
				SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
						m_context);
				SleepHisEntity sleepHisEntity = (SleepHisEntity) mgSharePre
						.getSharePreferences(SleepHisEntity.class);
				// Weekly totals are in minutes and are split into hours and minutes, e.g. 135
				// becomes 2小时15分钟.
				if(sleepHisEntity!=null){
					((SleepTextView) textLayout).setDeep(
							sleepHisEntity.getWeekDeepTime() / 60 + "小时"
									+ sleepHisEntity.getWeekDeepTime() % 60
									+ "分钟");
					((SleepTextView) textLayout).setLight(sleepHisEntity.getWeekLightTime()
							/ 60 + "小时" + sleepHisEntity.getWeekLightTime() % 60
							+ "分钟");
					((SleepTextView) textLayout).setAwake(sleepHisEntity.getWeekAwTime() / 60
							+ "小时" + sleepHisEntity.getWeekAwTime() % 60 + "分钟");
				}
				
				break;
			}
			// weekly sleep data request failed
			case 4106:
				if(isRefreshing){
					pf_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
					isRefreshing=false;
				}
				showData();
				// A failed sleep request still redraws the graph, with seven zero slots.
				List<SleepListEntity> mlist1 = new ArrayList<SleepListEntity>();
				setSleepWeekData(mlist1);
				break;
			// login token expired
			case 4098:
				Toast.makeText(m_context, "登陆超时，请退出重新登陆！", Toast.LENGTH_SHORT).show();
				exitLogin(m_context);
				break;
			default:
				break;
			}
		};
	};

	private boolean compareWithPreWeek(String date) {
		boolean flag = false;

		// An empty date returns false, which blocks stepping back.
		if (!date.equals("")) {
			Calendar ca = Calendar.getInstance();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				ca.setTime(sf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// DAY_OF_WEEK minus 1 gives Sunday 0 and Monday 1. The offset moves to that week's
			// Monday, e.g. Thursday gives i=4 and a=-3, and Sunday gives a=-6.
			int i = ca.get(ca.DAY_OF_WEEK) - 1;
			int a;
			if (i == 0)
				a = -6;
			else if (i == 1) {
				a = 0;
			} else
				a = 1 - i;
			ca.add(Calendar.DAY_OF_MONTH, a);

			SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
					m_context);
			UserEntity mUserEntity = (UserEntity) mgSharePre
					.getSharePreferences(UserEntity.class);
			// If registDate is null or cannot be parsed, ca2 keeps the current time, so the check
			// then compares against now.
			String registDate = mUserEntity.getCreateTime();
			Calendar ca2 = Calendar.getInstance();
			try {
				ca2.setTime(sf.parse(registDate));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Calendar.compareTo returns 1 only when the Monday is strictly after the registration
			// instant; the registration week itself cannot be left backward.
			if (ca.compareTo(ca2) >= 1) {
				flag = true;
			}
		}

		return flag;
	}

	private String compareWithWeek(String date) {
		String text = "";
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			ca.setTime(sf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// This uses the same Monday-start alignment as compareWithPreWeek, so ca becomes the
		// Monday at midnight of the target week.
		int i = ca.get(ca.DAY_OF_WEEK) - 1;
		int a;
		if (i == 0)
			a = -6;
		else if (i == 1) {
			a = 0;
		} else
			a = 1 - i;
		ca.add(Calendar.DAY_OF_MONTH, a);

		Calendar ca2 = Calendar.getInstance();
		Date date2 = new Date();
		ca2.setTime(date2);
		String day_2 = sf.format(date2);
		// A Monday that is not before now means the target week is current or in the future, so
		// forward paging stops and "本周" is returned.
		if (ca.compareTo(ca2) == -1) {
			ca.add(Calendar.DAY_OF_MONTH, 6);
			String day_1 = sf.format(ca.getTime());
			// Forward paging stays on only if that week's Sunday is past and is not today. When
			// today is Sunday, the current week disables it.
			if (ca.compareTo(ca2) < 0 && !day_1.equals(day_2)) {
				nextWeekClickable = true;
			} else {
				nextWeekClickable = false;
				text = "本周";
			}
		} else {
			nextWeekClickable = false;
			text = "本周";
		}
		return text;
	}

	private void setStepWeekData(List<AnalysisEntity> mlist) {
		// There are seven slots, index 0 for Monday through 6 for Sunday. Days with no record stay
		// 0.
		int[] steplist = { 0, 0, 0, 0, 0, 0, 0 };
		double[] kelolist = { 0, 0, 0, 0, 0, 0, 0 };
		double[] calolist = { 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < mlist.size(); i++) {
			String date = mlist.get(i).getCreatTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			int day_index = -1;
			try {
				Date m_date = sdf.parse(date);
				// Date.getDay() gives 0 for Sunday through 6 for Saturday; Sunday is remapped to 7
				// so that index minus 1 lands on slot 6. Unparseable dates keep -1 and are
				// skipped.
				day_index = m_date.getDay();
				if (day_index == 0) {
					day_index = 7;
				}
			} catch (Exception e) {
			}

			if (day_index > 0) {
				// If two records fall on the same weekday, the later one in the list overwrites
				// the earlier.
				steplist[day_index - 1] = Integer.valueOf(mlist.get(i).getStep());
				kelolist[day_index - 1] = Double.valueOf(mlist.get(i).getDis());
				calolist[day_index - 1] = Double.valueOf(mlist.get(i).getCal());
			}
		}
		String[] title = new String[] { "周一", "周二", "周三", "周四", "周五", "周六",
				"周日" };
		analysisGraph.setxTitles(title);
		((StepGraph)analysisGraph).updateData(steplist,kelolist,calolist);
	}

	private void setSleepWeekData(List<SleepListEntity> mlist) {
		int[] deeplist = { 0, 0, 0, 0, 0, 0, 0 };
		int[] lightlist = { 0, 0, 0, 0, 0, 0, 0 };
		int[] awakelist = { 0, 0, 0, 0, 0, 0, 0 };

		for (int i = 0; i < mlist.size(); i++) {
			// Each sleep record is placed on the weekday of its end-time date.
			String date = mlist.get(i).geteTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			int day_index = -1;
			try {
				Date m_date = sdf.parse(date);
				day_index = m_date.getDay();
				if (day_index == 0) {
					day_index = 7;
				}
			} catch (Exception e) {
			}

			if (day_index > 0) {
				if (mlist.size() > 0) {
					deeplist[day_index - 1] = mlist.get(i).getDeepTime();
					lightlist[day_index - 1] = mlist.get(i).getLightTime();
					awakelist[day_index - 1] = mlist.get(i).getAwTime();
				}
			}
		}
		String[] title = new String[] { "周一", "周二", "周三", "周四", "周五", "周六",
				"周日" };
		analysisGraph.setxTitles(title);
		((SleepGraph)analysisGraph).updateData(deeplist,lightlist,awakelist);
	}
}
