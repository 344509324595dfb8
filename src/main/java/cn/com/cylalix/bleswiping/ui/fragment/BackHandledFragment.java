package cn.com.cylalix.bleswiping.ui.fragment;

import android.os.Bundle;

import cn.com.cylalix.bleswiping.ui.entity.UserEntity;

/**
 * Base of the tab fragments. A host that implements BackHandledInterface is told in onStart which
 * fragment is current, so its Back key handling can ask that fragment first.
 */
public abstract class BackHandledFragment extends BaseFragment {

	protected BackHandledInterface mBackHandledInterface;

	/**
	 * 用户实体信息，取自宿主Activity
	 */
	protected UserEntity mUserEntity;

	/**
	 * 返回键处理
	 * 
	 * @return true 表示已处理，宿主不再处理
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) getActivity();
		}
		mUserEntity = baseActivity.getmUserEntity();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 告诉宿主当前显示的是哪个fragment
		if (mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}
}
