/*
 * Shows a step-count ranking for one date, fetched a page at a time. Requests run on a private
 * HandlerThread through mRunnable, which calls RankManager with the stored user name, token, mDate
 * and paging fields. RankManager answers through response(), which parses the JSON into fields and
 * mList and then posts to mUIHandler, where every view update happens. mList and the paging fields
 * are shared by both threads and guarded by the activity's monitor. The calendar sets mDate,
 * closing it restarts at page 1, and a drag that ends with the scroll view at its bottom asks for
 * the next page.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.adapter.NewRankAdapter;
import cn.com.cylalix.bleswiping.ui.entity.RankEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.RankManager;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.NetworkUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.widget.NoScrollListView;
import cn.com.cylalix.bleswiping.widget.calendar.MonthDateView;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends Activity implements MonthDateView.IChangeMonth, View.OnTouchListener,RequestListener
{
	private MonthDateView monthDateView;

	private TextView monthText, mBack;

	private ImageButton nextImgBtn;

	private ImageButton preImgBtn;

	private RankManager manager;

	private ListView listView;

	/**
	 * Rows gathered across pages: response() appends to it, the UI thread hands it to the adapter,
	 * and both sides lock the activity while doing so.
	 */
	private ArrayList<RankEntity> mList = null;

	private NewRankAdapter adapter;

	private ImageView mShowDate;

	private LinearLayout mLayoutDate;

	private boolean IsSHow = true;

	private RelativeLayout mRelativeLayout;

	private ScrollView mScrollView;

	private Button mBtnRefresh;

	private LinearLayout mLinear;

	private TextView mTvName;

	private TextView mTvStepNumber;

	private TextView mTvNumber;

	private ImageView mImage;

	/**
	 * Next rank number used by addData() when it builds generated rows; starts at 1 and grows by
	 * 10 per call.
	 */
	private int Num = 1;

	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, so a plain tap does not trigger paging.
	 */
	private int lastIndex_all = 0;

	/**
	 * Next page to request; response() sets it to the server's pageNo plus 1.
	 */
	private int pageNo = 1;

	private int pageSize = 10;

	/**
	 * Server-reported limit that getData() compares against (pageNo - 1) * pageSize; it is 10
	 * until the first response arrives.
	 */
	private int pageCount = 10;

	private HandlerThread mHandlerThread;

	/**
	 * Bound to mHandlerThread's looper, so posted runnables run off the main thread one at a time,
	 * in the order they were posted.
	 */
	private Handler mHandler;

	private String mToken;

	/**
	 * Date sent with each request. onCreate sets it to the current time formatted with seconds; it
	 * becomes yyyy-MM-dd once a past or current calendar day is tapped.
	 */
	private String mDate;

	private String mUserName;

	private String mPicture;

	private String mNickName;

	private int mStepNumber = 0;

	/**
	 * User's own rank from the last successful response; 0 is shown as "no steps uploaded yet".
	 */
	private int mRankNumber = 0;

	/**
	 * Message codes for mUIHandler; only MSG_RANK_SUCCESS, MSG_DISCONNECT, DATA_CHAGE and
	 * DATA_LOADMORE are handled.
	 */
	private final static int MSG_RANK_SUCCESS = 1;

	private final static int MSG_RANK_FAIL = 2;

	private final static int MSG_DATE = 3;

	private final static int TOKEN_ERROR = 4;

	private final static int MSG_RERESH_FAIL = 5;

	private final static int MSG_DISCONNECT = 7;

	private final static int MSG_NO_RECORD = 6;

	private final static int DATA_CHAGE = 10;

	private final static int DATA_LOADMORE = 11;

	/**
	 * Number of pages parsed with returnCode SUCCESS since the last reset.
	 */
	private int mCount = 0;

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so it runs on the main looper.
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_RANK_SUCCESS:
					// Sent from response()'s finally block, so this case also runs after a parse
					// error or a non-SUCCESS returnCode and redraws with whatever fields and rows
					// are already held.
					mShowDate.setClickable(true);
					mRelativeLayout.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
					if (mRankNumber == 0)
					{
						mTvNumber.setText("还未上传步数");
					}
					else
					{
						mTvNumber.setText("第" + mRankNumber + "名");
					}

					mTvStepNumber.setText(mStepNumber + "");
					mTvName.setText(mNickName);
					ImageLoaderUtil.getPic(mPicture, mImage);

					// setData runs under the same lock response() holds while appending, so the
					// adapter never receives the list part-way through an append.
					synchronized (RankActivity.this)
					{
						adapter.setData(mList);
					}
					adapter.notifyDataSetChanged();

					break;
				// Shows the reconnect layout and makes the date toggle unclickable until a later
				// success enables it again.
				case MSG_DISCONNECT:
					mRelativeLayout.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.GONE);
					mShowDate.setClickable(false);
					break;
				case DATA_CHAGE:
					// getmSelMonth is zero-based, hence the +1 for display; for example, index 0
					// shows as month 1.
					monthText.setText(monthDateView.getmSelYear() + "年" + (monthDateView.getmSelMonth() + 1) + "月");
					break;
				// Rebinds the rows already held; the page that getData fetches arrives later
				// through MSG_RANK_SUCCESS.
				case DATA_LOADMORE:
					synchronized (RankActivity.this)
					{
						adapter.setData(mList);
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	private Runnable mRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				// If checkNet fails or the request throws, the disconnected layout is shown
				// instead; a request that does start returns its result through response().
				if (NetworkUtil.checkNet(getApplicationContext()))
				{
					manager.getRankDateForPageSize(RankActivity.this, mUserName,
							mDate, mToken, pageNo, pageSize);
				}
				else
				{
					mUIHandler.sendEmptyMessage(MSG_DISCONNECT);
				}
			}
			catch (Exception e)
			{
				mUIHandler.sendEmptyMessage(MSG_DISCONNECT);
			}

		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.back:
					finish();

					break;
				case R.id.show_date:

					// Opening only shows the calendar; the query runs when the calendar is closed,
					// using whatever mDate the taps left.
					if (mLayoutDate.getVisibility() == View.GONE)
					{
						mShowDate.setBackgroundResource(R.drawable.rank_date_press);
						mLayoutDate.setVisibility(View.VISIBLE);
					}
					else
					{
						// Closing the calendar starts a new query for mDate. The list and paging
						// are reset to page 1 first so the new date's rows are not appended to the
						// old ones. With pageNo 1 the getData guard gives 0 < 10.
						mShowDate.setBackgroundResource(R.drawable.rank_date);
						mLayoutDate.setVisibility(View.GONE);

						// response() fills mList and the paging fields on the request's thread
						// while holding the same lock.
						synchronized (RankActivity.this)
						{
							mList.clear();
							mCount = 0;
							pageNo = 1;
							pageCount = 10;
						}

						mHandler.post(mRunnable);
					}

					break;
				case R.id.btn_refresh:
					// Refresh keeps mList and the current pageNo, so a successful answer adds that
					// page's rows to those already shown.
					mHandler.post(mRunnable);
					break;
				default:
					break;
			}

		}
	};

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * The views, listeners, mList, adapter, token and user name must all be set up before
	 * mRunnable is first posted at the end, because the runnable and response() use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		monthDateView = (MonthDateView) this.findViewById(R.id.monthDateView);
		monthText = (TextView) this.findViewById(R.id.tv_month);
		mBack = (TextView) this.findViewById(R.id.back);

		mShowDate = (ImageView) this.findViewById(R.id.show_date);
		mLayoutDate = (LinearLayout) this.findViewById(R.id.layout_date);
		mLinear = (LinearLayout) this.findViewById(R.id.layout_linear);
		mRelativeLayout = (RelativeLayout) this.findViewById(R.id.layout_connet);

		mTvName = (TextView) this.findViewById(R.id.tv_nickname);
		mTvStepNumber = (TextView) this.findViewById(R.id.tv_stepnum);
		mTvNumber = (TextView) this.findViewById(R.id.tv_ranknum);
		mImage = (ImageView) this.findViewById(R.id.my_pic);

		mBtnRefresh = (Button) this.findViewById(R.id.btn_refresh);

		mScrollView = (ScrollView) this.findViewById(R.id.scroll_view);

		monthDateView.setListener(this);
		monthDateView.setDateClick(new MonthDateView.DateClick()
		{
			@Override
			public void onClickOnDate()
			{
				// Taps on a future day leave mDate unchanged. The outer test accepts an earlier
				// year, or an earlier or equal month of this year; the inner test then rejects a
				// later day of the current month.
				Calendar mNowDate = Calendar.getInstance();
				if (mNowDate.get(Calendar.YEAR) > monthDateView.getmSelYear()
						|| (mNowDate.get(Calendar.YEAR) == monthDateView.getmSelYear()
						&& mNowDate.get(Calendar.MONTH) >= monthDateView.getmSelMonth()))
				{
					if (mNowDate.get(Calendar.YEAR) > monthDateView.getmSelYear()
							|| (mNowDate.get(Calendar.MONTH) == monthDateView.getmSelMonth() && mNowDate
							.get(Calendar.DAY_OF_MONTH) >= monthDateView.getmSelDay())
							|| (mNowDate.get(Calendar.MONTH) > monthDateView.getmSelMonth()))
					{
						// selected month is zero-based
						String month = (monthDateView.getmSelMonth() + 1) + "";
						String day = monthDateView.getmSelDay() + "";
						// Pads to two digits: month index 2 gives "03", index 9 gives "10", and
						// day 5 gives "05".
						if (monthDateView.getmSelMonth() < 9)
						{
							month = "0" + (monthDateView.getmSelMonth() + 1);
						}
						if (monthDateView.getmSelDay() < 10)
						{
							day = "0" + monthDateView.getmSelDay();
						}
						mDate = monthDateView.getmSelYear() + "-" + month + "-" + day;

					}
				}
			}
		});

		adapter = new NewRankAdapter(getApplicationContext());

		listView = (NoScrollListView) this.findViewById(R.id.listview1);

		manager = new RankManager();

		mList = new ArrayList<RankEntity>();

		listView.setFocusable(false);
		mScrollView.setOnTouchListener(this);
		listView.setAdapter(adapter);

		mBack.setOnClickListener(onClickListener);
		mShowDate.setOnClickListener(onClickListener);
		mBtnRefresh.setOnClickListener(onClickListener);

		// Reads the stored user; its token and user name go with every rank request.
		UserEntity mUserEntity = (UserEntity) SharePreferencesUtil.getSharePreferences(
				UserEntity.class, getApplicationContext());

		mToken = mUserEntity.getToken();

		mUserName = mUserEntity.getUserName();

		mHandlerThread = new HandlerThread("HandlerThread1");

		mHandlerThread.start();

		mHandler = new Handler(mHandlerThread.getLooper());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式

		Date date = new Date();
		mDate = df.format(date);

		mHandler.post(mRunnable);

	}

	/**
	 * Posts a fetch only while (pageNo - 1) * pageSize is below pageCount. For example, if the
	 * server returns pageNo 1, pageSize 10 and pageCount 25, pageNo becomes 2 and 10 < 25 fetches.
	 * Once pageNo 3 comes back, pageNo becomes 4, 30 is not below 25, and paging stops. The date
	 * argument is unused; mRunnable reads mDate.
	 */
	private void getData(String date)
	{
		if ((pageNo - 1) * pageSize < pageCount)
		{
			mHandler.post(mRunnable);
		}

	}

	/**
	 * Appends ten generated rows starting at rank Num with steps 30000 - Num * 100, so the first
	 * call yields rank 1 with 29900 steps down to rank 10 with 29000.
	 */
	private void addData()
	{

		for (int i = 0; i < 10; i++)
		{

			RankEntity rankEntity = new RankEntity();

			rankEntity.setStepNumber(30000 - Num * 100);
			rankEntity.setPicture("xxxxx");
			rankEntity.setRankNumber(Num);
			rankEntity.setUserName("张三");

			mList.add(rankEntity);

			Num++;
		}

	}

	/**
	 * Called when the calendar changes month; the header text is updated on the main thread
	 * through DATA_CHAGE.
	 */
	@Override
	public void onMoveView()
	{
		mUIHandler.sendEmptyMessage(DATA_CHAGE);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending UI messages so none of them touch views after destruction; quitSafely
		// still runs requests that are already due before the looper stops.
		mUIHandler.removeCallbacksAndMessages(null);
		mHandlerThread.quitSafely();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Counts moves so that only an ACTION_UP ending a drag, not a tap, checks for the bottom.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				lastIndex_all++;
				break;
		}
		if ((event.getAction() == MotionEvent.ACTION_UP) && (lastIndex_all > 0))
		{
			lastIndex_all = 0;
			int mLastY = mScrollView.getScrollY();
			// The bottom is reached when the scroll offset equals content height minus viewport
			// height; for example, an 1800 px mLinear in a 1200 px scroll view is at the bottom
			// when scrollY is 600.
			if (mLastY == (mLinear.getHeight() - mScrollView.getHeight()))
			{
				getData(mDate);
				mUIHandler.sendEmptyMessage(DATA_LOADMORE);
			}
		}
		// Returning false passes the event on to the ScrollView, so scrolling still works.
		return false;
	}

	/**
	 * Runs on whichever thread RankManager answers on, holding the activity's monitor, the same
	 * lock the UI thread takes around mList. Only code 1404 is handled; other codes return without
	 * a UI update, and a null body shows the disconnected layout.
	 */
	@Override
	public synchronized void response(int code, String entity)
	{

		if (entity == null)
		{
			mUIHandler.sendEmptyMessage(MSG_DISCONNECT);
		}
		else
		{
			LogUtil.e("RankActivity", entity);
			switch (code)
			{
				case 1404:
					try
					{
						JSONObject jsonObject = new JSONObject(entity);
						if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode")))
						{
							mStepNumber = jsonObject.getInt("stepNumber");
							mRankNumber = jsonObject.getInt("rankNumber");
							mPicture = jsonObject.getString("picture");

							// Stores the page after the one just returned, so the next run of
							// mRunnable requests it.
							pageNo = jsonObject.getInt("pageNo") + 1;
							pageSize = jsonObject.getInt("pageSize");
							pageCount = jsonObject.getInt("pageCount");
							mNickName = jsonObject.getString("nickName");

							// Rows are appended to those from earlier pages; they are reset only
							// when the calendar is closed.
							if (jsonObject.has("rankList"))
							{

								String rankList = jsonObject.getString("rankList");

								JSONArray ob1 = new JSONArray(rankList);

								for (int i = 0; i < ob1.length(); i++)
								{
									JSONObject ob = ob1.getJSONObject(i);

									RankEntity m_RankEntity = new RankEntity();

									m_RankEntity.setStepNumber(ob.getInt("stepNumber"));

									m_RankEntity.setRankNumber(ob.getInt("rankNumber"));

									m_RankEntity.setUserName(ob.getString("nickName"));

									m_RankEntity.setPicture(ob.getString("picture"));

									mList.add(m_RankEntity);
								}

							}

							mCount++;

						}
					}
					catch (JSONException e)
					{
					}
					finally
					{
						mUIHandler.sendEmptyMessage(MSG_RANK_SUCCESS);
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * A null list is ignored; an empty list receives the entry before the comparison loop runs.
	 */
	private void addData(RankEntity m_RankEntity)
	{
		if (mList != null)
		{
			if (mList.size() == 0)
			{
				mList.add(m_RankEntity);
			}

			for (int i = 0; i < mList.size(); i++)
			{
				RankEntity temp = mList.get(i);

				if (temp.getRankNumber() != m_RankEntity.getRankNumber()
						|| temp.getStepNumber() != m_RankEntity.getStepNumber()
						|| !temp.getPicture().equalsIgnoreCase(m_RankEntity.getPicture())
						|| !temp.getUserName().equalsIgnoreCase(m_RankEntity.getUserName()))
				{
					mList.add(m_RankEntity);
				}
			}
		}

	}

}
