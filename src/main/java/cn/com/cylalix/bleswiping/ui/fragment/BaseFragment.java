/*
 * Base for support-library fragments that run inside a BaseActivity. onCreate casts the host to
 * BaseActivity and reads its login flag. onCreateView inflates the layout from getResID(), then
 * calls intLayout and then setListener. onResume fetches shared preferences and the BLE profile
 * from the host. Messages sent to baseHandler are passed to handleEventMsg, which subclasses
 * override, and the handler is cleared in onDestroy.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.cylalix.bleswiping.ui.activity.BaseActivity;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

import com.androidcat.utilities.log.Logger;
import com.androidcat.utilities.view.ToastUtil;

public abstract class BaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";

	protected View mViewRoot = null;

	private Dialog baseProgress;

	protected SharePreferencesUtil mgSharePre;

	protected ToastUtil mToast;
	protected Boolean isLogin;
	protected BaseActivity baseActivity;
	protected BleProfile mBleProfile;

	/**
	 * A Handler built with no Looper binds to the thread that creates the fragment. The base
	 * handling runs first, then the subclass hook.
	 */
	protected Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleEventMsg(msg);
		}
	};

	protected void handleEventMsg(Message msg) {
	}

	/**
	 * Each call creates a new dialog and replaces baseProgress, so dismissProgress only closes the
	 * most recent one.
	 */
	protected void showProgress(String title, String message) {
		baseProgress = DialogUtils.showAnimationDialog(getActivity(), message);
		if (!baseProgress.isShowing()) {
			baseProgress.show();
		}

	}

	/**
	 * Safe to call before any showProgress, because baseProgress starts as null.
	 */
	protected void dismissProgress() {
		if (baseProgress != null) {
			if (baseProgress.isShowing()) {
				baseProgress.dismiss();
			}
		}

	}

	protected abstract int getResID();

	protected abstract void intLayout();

	protected abstract void setListener();

	protected abstract void initModule();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.w(getClass().getCanonicalName() + " onCreate");
		// Throws ClassCastException if the host activity is not a BaseActivity.
		baseActivity = (BaseActivity) getActivity();
		isLogin = baseActivity.isLogin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.w(getClass().getCanonicalName() + " onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mViewRoot = inflater.inflate(getResID(), container, false);
		mToast = new ToastUtil(getActivity());
		// Views are set up before listeners are attached, and both can reach them through
		// mViewRoot.
		intLayout();
		setListener();

		return mViewRoot;
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.w(getClass().getCanonicalName() + " onStart");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.w(getClass().getCanonicalName() + " onAttach");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.w(getClass().getCanonicalName()
				+ " onHiddenChanged :" + hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.w(getClass().getCanonicalName()
					+ " setUserVisibleHint true");
		} else {
			Logger.w(getClass().getCanonicalName()
					+ " setUserVisibleHint false");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// These fields are filled only here, so they are still null while intLayout and
		// setListener run during first creation.
		mgSharePre = baseActivity.getMgSharePre();
		mBleProfile = ((BaseActivity) getActivity()).getmBleProfile();
		
		Logger.w(getClass().getCanonicalName() + " onResume");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Logger.w(getClass().getCanonicalName()
				+ " onViewStateRestored");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.w(getClass().getCanonicalName() + " onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.w(getClass().getCanonicalName() + " onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.w(getClass().getCanonicalName() + " onDestroyView");
		// Drops the view reference so the destroyed view hierarchy is not kept alive while the
		// fragment instance lives on.
		mViewRoot = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.w(getClass().getCanonicalName() + " onDetach");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are discarded so handleEventMsg never runs after destruction. After the
		// field is nulled, any later use of baseHandler throws NullPointerException.
		baseHandler.removeCallbacksAndMessages(null);
		baseHandler = null;
	}

	// *********************************************
	// 基础工具类

	/*- 显示Toast -*/
	protected void showToast(int pResId) {
		showToast(getString(pResId));
	}

	/**
	 * mToast is created in onCreateView, so calling this before the view exists throws
	 * NullPointerException.
	 */
	protected void showToast(String pMsg) {
		mToast.showCenterToast(pMsg);
	}

	protected void popback() {
		baseActivity.getSupportFragmentManager().popBackStack();
	}

	public static final int CODE_RELOGIN = 375;

}
