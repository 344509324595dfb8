/*
 * Home tab with a banner pager of ads, three tiles for sport, sign-in and the ad market, and a
 * sign-in label. intLayout finds the views and creates both managers. onResume then requests ads
 * while none are held and, when logged in, asks whether today is already signed. Both managers
 * reply through baseHandler into handleEventMsg, which switches on msg.what to rebuild the banner,
 * update the label and isSigned. After a successful sign-in it fetches the point total and saves
 * it into the stored UserEntity.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.activity.AdMarketActivity;
import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.SportActivity;
import cn.com.cylalix.bleswiping.ui.adapter.MyViewPageAdapter;
import cn.com.cylalix.bleswiping.ui.entity.AdEntity;
import cn.com.cylalix.bleswiping.ui.manager.BaseManager;
import cn.com.cylalix.bleswiping.ui.manager.KwyAdManager;
import cn.com.cylalix.bleswiping.ui.manager.SignInManager;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：广告轮播、我的运动、每日签到、广告超市
 */
public class KwyNewHomeFragment extends BackHandledFragment implements View.OnClickListener {

    /**
     * 首页广告位
     */
    private static final String HOME_ADV_CODE = "home_adv";

    private ViewPager vp_banner;
    private View layout_sport;
    private View layout_sign_in;
    private View layout_ad_market;
    private TextView tv_sign_in;

    private KwyAdManager adManager;
    private SignInManager signInManager;
    /**
     * Doubles as a cache: onResume skips the ad request while this list holds entries, so ads load
     * once unless a fetch fails or returns none.
     */
    private List<AdEntity> adEntities = new ArrayList<AdEntity>();
    /**
     * Only showSignState changes this flag. It starts false, so a tap before the query answers
     * sends a sign-in request.
     */
    private boolean isSigned = false;

    @Override
    protected int getResID() {
        return R.layout.fragment_kwy_new_home;
    }

    @Override
    protected void intLayout() {
        vp_banner = (ViewPager) mViewRoot.findViewById(R.id.vp_banner);
        layout_sport = mViewRoot.findViewById(R.id.layout_sport);
        layout_sign_in = mViewRoot.findViewById(R.id.layout_sign_in);
        layout_ad_market = mViewRoot.findViewById(R.id.layout_ad_market);
        tv_sign_in = (TextView) mViewRoot.findViewById(R.id.tv_sign_in);
        // 结果都通过baseHandler回到handleEventMsg
        adManager = new KwyAdManager(getActivity(), baseHandler);
        signInManager = new SignInManager(getActivity(), baseHandler);
    }

    @Override
    protected void setListener() {
        layout_sport.setOnClickListener(this);
        layout_sign_in.setOnClickListener(this);
        layout_ad_market.setOnClickListener(this);
    }

    @Override
    protected void initModule() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state and user are re-read on every resume, so a login or logout made in another
        // activity takes effect here.
        isLogin = baseActivity.isLogin();
        mUserEntity = baseActivity.getmUserEntity();
        if (adEntities.isEmpty()) {
            // Anonymous users get ads with a null user name; mUserEntity is dereferenced only when
            // isLogin is true.
            adManager.getAdsDate(HOME_ADV_CODE, isLogin ? mUserEntity.getUserName() : null);
        }
        if (isLogin) {
            // 查询今天是否已签到
            signInManager.querySignIn(mUserEntity.getUserName(), mUserEntity.getToken());
        } else {
            // When logged out, the label and flag reset to unsigned without any request.
            showSignState(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the Back key to the host.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_sport:
            startActivity(new Intent(getActivity(), SportActivity.class));
            break;
        case R.id.layout_ad_market:
            startActivity(new Intent(getActivity(), AdMarketActivity.class));
            break;
        case R.id.layout_sign_in:
            // Tile order: logged-out users go to login, an already-signed day shows a toast, and
            // otherwise a request is sent whose result arrives as 1899, 1900 or 1901.
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else if (isSigned) {
                showToast("今天已经签到过了，明天再来哦！");
            } else {
                signInManager.signIn(mUserEntity.getUserName(), mUserEntity.getToken());
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);
        switch (msg.what) {
        case 1908:// 广告获取成功
            adEntities.clear();
            // The cast takes msg.obj as a List<AdEntity>. Its elements are copied into adEntities,
            // which serves as both the banner source and the cache checked in onResume.
            adEntities.addAll((List<AdEntity>) msg.obj);
            setupBanner();
            break;
        case 1909:
            // A failure is only logged; adEntities stays empty, so the next onResume retries.
            Logger.e("获取首页广告失败:" + msg.obj);
            break;
        case 1899:// 开始签到
            showProgress("", "正在签到...");
            break;
        case 1900:// 签到成功：arg1 获得积分，arg2 连续签到天数
            // This closes the progress dialog opened by 1899. showSignState(true) stops the tile
            // sending a second request, and getPoint refreshes the total, which comes back as
            // 1902.
            dismissProgress();
            showSignState(true);
            DialogUtils.showSignInDiaolog(getActivity(), msg.arg1, msg.arg2).show();
            signInManager.getPoint(mUserEntity.getUserName(), mUserEntity.getToken());
            break;
        case 1901:
            dismissProgress();
            showToast((String) msg.obj);
            break;
        case 1902:// 积分总数
            // String.valueOf turns any obj into text, and a null obj would store "null". The
            // updated user is then written back under the "UserEntity" key.
            mUserEntity.setPoint(String.valueOf(msg.obj));
            mgSharePre.setSharePreferences(mUserEntity, "UserEntity");
            break;
        case 1904:// 是否已签到
            // Only the string "1" counts as signed; any other value, including null, shows the
            // unsigned label.
            showSignState("1".equals(msg.obj));
            break;
        case 1905:
            Logger.e("查询签到/积分失败:" + msg.obj);
            break;
        // On session expiry this closes any progress dialog, shows the message and opens
        // LoginActivity.
        case 4098:// 登录超时
            dismissProgress();
            showToast((String) msg.obj);
            startActivity(new Intent(getActivity(), LoginActivity.class));
            break;
        case BaseManager.MSG_DISCONNECT:
            dismissProgress();
            break;
        default:
            break;
        }
    }

    private void showSignState(boolean signed) {
        isSigned = signed;
        // isSigned and the label are always set together here, so they cannot drift apart.
        tv_sign_in.setText(signed ? "今日已签到" : "签到领卡娃币");
    }

    /**
     * 每条广告一张图片，点击由MyViewPageAdapter按link跳转
     */
    private void setupBanner() {
        // One ImageView is built per ad in list order, so imageViews and adEntities reach the
        // adapter index for index. Each 1908 replaces the adapter, and an empty list gives an
        // empty pager.
        List<ImageView> imageViews = new ArrayList<ImageView>();
        for (AdEntity adEntity : adEntities) {
            ImageView imageView = new ImageView(baseActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtil.getPic(adEntity.getPicture(), imageView);
            imageViews.add(imageView);
        }
        vp_banner.setAdapter(new MyViewPageAdapter(baseActivity, baseActivity, adEntities, imageViews));
    }
}
