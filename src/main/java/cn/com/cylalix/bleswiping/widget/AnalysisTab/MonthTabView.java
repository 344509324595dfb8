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

/**
 * The month twin of WeekTabView: one bar per day of the shown month, the month's totals below,
 * back/forward by a month.
 */
public class MonthTabView extends AnanlysisTabView {

	public MonthTabView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor creates the ServerManager and loads the current month.
	 */
	public MonthTabView(Context context, int type) {
		super(context, type);
		manager = new ServerManager(m_context, handler);
		refresh();
	}

	public MonthTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MonthTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private BaseGraphView analysisGraph;

	private LinearLayout textLayout;

	private boolean nextMonthClickable = false;

	private boolean isRefreshing = false;

	// a day of the shown month, "yyyy-MM-dd HH:mm:ss"
	private String monthShow;

	private ServerManager manager;

	@Override
	public void initLayout() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		monthShow = dateFormat.format(new Date());
		if (type == 0) {
			analysisGraph = new StepGraph(m_context);
			textLayout = new StepTextView(m_context);
		} else {
			analysisGraph = new SleepGraph(m_context);
			textLayout = new SleepTextView(m_context);
		}
		// up to 31 day titles: only every fourth is written
		analysisGraph.setType(2);
		chart_test.addView(analysisGraph);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		id_circle_menu_item_center.addView(textLayout, param);
	}

	@Override
	public void backListener() {
		if (compareWithPreMonth(monthShow)) {
			String lastMonth = CalendarUtil.getPreMonth(monthShow);
			requestMonth(lastMonth);
			nextMonthClickable = true;
			monthShow = lastMonth;
		} else {
			Toast.makeText(m_context, "没有更早之前的数据", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void forwardListener() {
		if (nextMonthClickable) {
			String nextMonth = CalendarUtil.getNextMonth(monthShow);
			// sets nextMonthClickable for the month after this one
			compareWithMonth(nextMonth);
			requestMonth(nextMonth);
			monthShow = nextMonth;
		}
	}

	@Override
	public void refresh() {
		isRefreshing = true;
		if (type == 0) {
			manager.getMonthStepData(getDeviceCode(), monthShow);
		} else {
			manager.getMonthSleepData(monthShow);
		}
	}

	/**
	 * Asks for a month's data when a login token is stored.
	 */
	private void requestMonth(String month) {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(m_context);
		UserEntity mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
		if (mUserEntity != null && mUserEntity.getToken() != null) {
			if (type == 0) {
				manager.getMonthStepData(getDeviceCode(), month);
			} else {
				manager.getMonthSleepData(month);
			}
		}
	}

	/**
	 * The bound band's address, or "" when none is stored.
	 */
	private String getDeviceCode() {
		SharePreferencesUtil spBle = new SharePreferencesUtil(m_context);
		BleProfile objBle = (BleProfile) spBle.getSharePreferences(BleProfile.class);
		if (objBle != null && objBle.getAddr() != null) {
			return objBle.getAddr();
		}
		return "";
	}

	private void endRefresh() {
		if (isRefreshing) {
			pf_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
			isRefreshing = false;
		}
	}

	/**
	 * Receives ServerManager results on the looper of the thread that built this view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// monthly step data loaded
			case 4102: {
				endRefresh();
				showData();
				setStepMonthData((ArrayList<AnalysisEntity>) msg.obj);
				SharePreferencesUtil mgSharePre = new SharePreferencesUtil(m_context);
				AnalysisHistoryEntity analysisHisEntity = (AnalysisHistoryEntity) mgSharePre.getSharePreferences(AnalysisHistoryEntity.class);
				if (analysisHisEntity != null && analysisHisEntity.getMonthCalorie() != null && analysisHisEntity.getMonthDistance() != null) {
					DecimalFormat df = new DecimalFormat("###0.###");
					((StepTextView) textLayout).setStep(String.valueOf(analysisHisEntity.getMonthStep()));
					((StepTextView) textLayout).setDis(df.format(Double.valueOf(analysisHisEntity.getMonthDistance())));
					((StepTextView) textLayout).setCal(df.format(Double.valueOf(analysisHisEntity.getMonthCalorie())));
				}
				break;
			}
			// monthly step data request failed
			case 4103:
				endRefresh();
				showData();
				setStepMonthData(new ArrayList<AnalysisEntity>());
				break;
			// monthly sleep data loaded
			case 4105: {
				endRefresh();
				showData();
				setSleepMonthData((ArrayList<SleepListEntity>) msg.obj);
				SharePreferencesUtil mgSharePre = new SharePreferencesUtil(m_context);
				SleepHisEntity sleepHisEntity = (SleepHisEntity) mgSharePre.getSharePreferences(SleepHisEntity.class);
				if (sleepHisEntity != null) {
					((SleepTextView) textLayout).setDeep(sleepHisEntity.getMonthDeepTime() / 60 + "小时"
							+ sleepHisEntity.getMonthDeepTime() % 60 + "分钟");
					((SleepTextView) textLayout).setLight(sleepHisEntity.getMonthLightTime() / 60 + "小时"
							+ sleepHisEntity.getMonthLightTime() % 60 + "分钟");
					((SleepTextView) textLayout).setAwake(sleepHisEntity.getMonthAwTime() / 60 + "小时"
							+ sleepHisEntity.getMonthAwTime() % 60 + "分钟");
				}
				break;
			}
			// monthly sleep data request failed
			case 4106:
				endRefresh();
				showData();
				setSleepMonthData(new ArrayList<SleepListEntity>());
				break;
			// the server refused the request; msg.obj is its text
			case 4097:
				endRefresh();
				Toast.makeText(m_context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// login token expired
			case 4098:
				Toast.makeText(m_context, "登陆超时，请退出重新登陆！", Toast.LENGTH_SHORT).show();
				exitLogin(m_context);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The 1st of the month of date, at midnight.
	 */
	private static Calendar monthStart(String date) {
		Calendar ca = Calendar.getInstance();
		try {
			ca.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ca.set(Calendar.DAY_OF_MONTH, 1);
		return ca;
	}

	/**
	 * True when the 1st of the given month lies after the stored registration date, so an earlier
	 * month may hold data.
	 */
	private boolean compareWithPreMonth(String date) {
		Calendar ca = monthStart(date);
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(m_context);
		UserEntity mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
		Calendar ca2 = Calendar.getInstance();
		try {
			ca2.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(mUserEntity.getCreateTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return ca.compareTo(ca2) >= 1;
	}

	/**
	 * Sets nextMonthClickable: a later month can be shown while the given month is before the
	 * current one.
	 */
	private void compareWithMonth(String date) {
		Calendar now = monthStart(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		nextMonthClickable = monthStart(date).compareTo(now) < 0;
	}

	/**
	 * Titles "1".."n" for the days of the shown month.
	 */
	private String[] dayTitles() {
		int days = monthStart(monthShow).getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] title = new String[days];
		for (int i = 0; i < days; i++) {
			title[i] = String.valueOf(i + 1);
		}
		return title;
	}

	/**
	 * The day of month of a "yyyy-MM-dd…" date, or -1 when it does not parse.
	 */
	private static int dayOfMonth(String date) {
		try {
			Calendar ca = Calendar.getInstance();
			ca.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			return ca.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			return -1;
		}
	}

	private void setStepMonthData(List<AnalysisEntity> mlist) {
		String[] title = dayTitles();
		int[] steplist = new int[title.length];
		double[] kelolist = new double[title.length];
		double[] calolist = new double[title.length];
		for (int i = 0; i < mlist.size(); i++) {
			int day = dayOfMonth(mlist.get(i).getCreatTime());
			if (day > 0 && day <= title.length) {
				steplist[day - 1] = Integer.valueOf(mlist.get(i).getStep());
				kelolist[day - 1] = Double.valueOf(mlist.get(i).getDis());
				calolist[day - 1] = Double.valueOf(mlist.get(i).getCal());
			}
		}
		analysisGraph.setxTitles(title);
		((StepGraph) analysisGraph).updateData(steplist, kelolist, calolist);
	}

	private void setSleepMonthData(List<SleepListEntity> mlist) {
		String[] title = dayTitles();
		int[] deeplist = new int[title.length];
		int[] lightlist = new int[title.length];
		int[] awakelist = new int[title.length];
		for (int i = 0; i < mlist.size(); i++) {
			int day = dayOfMonth(mlist.get(i).geteTime());
			if (day > 0 && day <= title.length) {
				deeplist[day - 1] = mlist.get(i).getDeepTime();
				lightlist[day - 1] = mlist.get(i).getLightTime();
				awakelist[day - 1] = mlist.get(i).getAwTime();
			}
		}
		analysisGraph.setxTitles(title);
		((SleepGraph) analysisGraph).updateData(deeplist, lightlist, awakelist);
	}
}
