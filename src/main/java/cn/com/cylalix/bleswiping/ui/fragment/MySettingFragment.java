/*
 * Account tab of the app. On each resume it reads the login state from the host BaseActivity and
 * fills the name, phone and avatar from the stored UserEntity. When the user is logged in, a tap
 * on a protected menu row opens its screen at once. For a guest, the tap starts LoginActivity for
 * CODE_RELOGIN and passes the row's view id as "OperateID"; a RESULT_OK reply then replays that id
 * in resumeFromLogin. The points row switches the host SLMMainActivity to its points tab, and
 * PointManager replies are shown as toasts by baseHandler.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.activity.AboutUsActivity;
import cn.com.cylalix.bleswiping.ui.activity.BaseActivity;
import cn.com.cylalix.bleswiping.ui.activity.DesManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.DeviceManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.HelpActivity;
import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.MsgManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.PointRecordManagerActivity;
import cn.com.cylalix.bleswiping.ui.activity.SLMMainActivity;
import cn.com.cylalix.bleswiping.ui.activity.UserInfoActivity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.PointManager;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

public class MySettingFragment extends BackHandledFragment implements View.OnClickListener{

    /**
     * These row views are bound in intLayout. Each row's resource id is also the OperateID sent to
     * login, so the cases in onClick and resumeFromLogin must use the same ids.
     */
    private LinearLayout layout_back,
            vg_menu_exchange_record, vg_menu_transaction_record,vg_menu_management_device ;
    private RelativeLayout vg_menu_message_yellow,vg_menu_points,
            vg_menu_aboutus,vg_menu_help,vg_menu_location;
    private TextView tv_username,tv_userphone;
    private ImageView iv_photo;

    //激活积分响应码
    public static final int MSG_ACTIVE_SUCCESS = 1312;
    public static final int MSG_ACTIVE_FAIL = 1313;//激活积分失败

    //充值积分响应码
    public static final int MSG_RECHARGE_SUCCESS = 1314;//充值积分成功
    public static final int MSG_RECHARGE_FAIL = 1315;//充值积分失败

    /**
     * Cached login state. It is refreshed from the host in every onResume and set to true on a
     * successful login result, and onClick and resumeFromLogin branch on it instead of asking the
     * activity again.
     */
    private boolean isLogin;
    private PointManager pointManager;

    /**
     * Request code for LoginActivity. onActivityResult acts only on this code together with
     * RESULT_OK, so a cancelled login leaves the fragment unchanged.
     */
    public static final int CODE_RELOGIN = 375;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. Success codes append msg.obj to the toast text, while failure codes cast msg.obj
     * to String, so a non-String there throws ClassCastException.
     */
    private Handler baseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case MSG_ACTIVE_SUCCESS:
                    showToast("激活成功,返回的积分是:" + msg.obj);
                    break;
                case MSG_ACTIVE_FAIL:
                    showToast((String)msg.obj);
                    break;
                case MSG_RECHARGE_SUCCESS:
                    showToast("充值成功,返回的积分是:" + msg.obj);
                    break;
                case MSG_RECHARGE_FAIL:
                    showToast((String)msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected int getResID() {
        return R.layout.fragment_my_setting_new_version;
    }

    @Override
    protected void intLayout() {

        vg_menu_points = (RelativeLayout) mViewRoot.findViewById(R.id.vg_menu_points);
        vg_menu_location = (RelativeLayout) mViewRoot.findViewById(R.id.vg_menu_location);
        vg_menu_message_yellow = (RelativeLayout) mViewRoot.findViewById(R.id.vg_menu_message_yellow);
        vg_menu_aboutus = (RelativeLayout) mViewRoot.findViewById(R.id.vg_menu_aboutus);
        vg_menu_help = (RelativeLayout) mViewRoot.findViewById(R.id.vg_menu_help);
        vg_menu_exchange_record = (LinearLayout) mViewRoot.findViewById(R.id.vg_menu_exchange_record);
        vg_menu_transaction_record = (LinearLayout) mViewRoot.findViewById(R.id.vg_menu_transaction_record);
        vg_menu_management_device = (LinearLayout) mViewRoot.findViewById(R.id.vg_menu_management_device);

        layout_back = (LinearLayout) mViewRoot.findViewById(R.id.layout_back);
        layout_back.setVisibility(View.GONE);
        iv_photo = (ImageView) mViewRoot.findViewById(R.id.iv_photo);
        tv_username = (TextView) mViewRoot.findViewById(R.id.tv_username);
        tv_userphone = (TextView) mViewRoot.findViewById(R.id.tv_userphone);
        // PointManager is given baseHandler, whose switch above reacts to the MSG_ACTIVE_* and
        // MSG_RECHARGE_* codes.
        pointManager = new PointManager(getActivity(),baseHandler);
    }


    @Override
    protected void setListener() {

        vg_menu_points.setOnClickListener(this);
        vg_menu_location.setOnClickListener(this);
        vg_menu_message_yellow.setOnClickListener(this);
        vg_menu_help.setOnClickListener(this);
        vg_menu_aboutus.setOnClickListener(this);
        vg_menu_exchange_record.setOnClickListener(this);
        vg_menu_transaction_record.setOnClickListener(this);
        vg_menu_management_device.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
    }

    @Override
    protected void initModule() {

    }


    @Override
    public void onResume() {
        super.onResume();
        isLogin = ((BaseActivity)getActivity()).isLogin();
        if(isLogin){
            // The stored entity may be null or only partly filled, so each field is checked on its
            // own. For example, a user with a null nickname but a stored telephone shows an empty
            // name and still shows the phone.
            SharePreferencesUtil mgSharePre=new SharePreferencesUtil(getActivity());
            UserEntity mUserEntity=(UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
            if(mUserEntity != null && mUserEntity.getNickName()!=null){
                tv_username.setText(mUserEntity.getNickName());
            }else{
                tv_username.setText("");
            }
            if(mUserEntity != null && mUserEntity.getTelephone() != null){
                tv_userphone.setText(mUserEntity.getTelephone());
            }

            //存在个人信息时，显示个人信息
            if(mUserEntity != null && mUserEntity.getPicture() != null){
                // The avatar is loaded only when a picture path is stored.
                ImageLoaderUtil.getPic(mUserEntity.getPicture(), iv_photo);
            }
        }else{
            // Guest header: a fixed guest label and an empty phone.
            tv_username.setText("游客");
            tv_userphone.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //返回码
        if(requestCode == CODE_RELOGIN && resultCode == Activity.RESULT_OK){ // 登录成功
            // Comes before onResume: LoginActivity answers RESULT_OK only once the user is stored.
            isLogin = true;
            resumeFromLogin(data);
        }
    }

    /**
     * 登录成功后的处理
     */
    protected void resumeFromLogin(Intent data) {

        // Replays the tap that led to login. It reads the OperateID extra, which defaults to 0 and
        // then falls to the default toast; data must be non-null or getIntExtra throws. Example: a
        // guest taps the device row, onClick sends vg_menu_management_device, and after RESULT_OK
        // this switch opens DeviceManageActivity.
        if(isLogin){
            int operate = data.getIntExtra("OperateID",0);

            switch (operate){
                case R.id.vg_menu_points:
                    gotoPointManagerActivity();
                    break;
                case R.id.vg_menu_location:
                    startActivity(new Intent(getActivity(),DesManageActivity.class));
                    break;
                case R.id.vg_menu_message_yellow:
                    startActivity(new Intent(getActivity(),MsgManageActivity.class));
                    break;
                // An avatar tap opens nothing after login; the header is redrawn by the onResume
                // that follows this result.
                case R.id.iv_photo:
                    break;
                case R.id.vg_menu_exchange_record:
                    //进入换刷记录页面
                  startActivity(new Intent(getActivity(),PointRecordManagerActivity.class));
                    break;
                case R.id.vg_menu_management_device:
                    //进入设备管理页面
                    startActivity(new Intent(getActivity(),DeviceManageActivity.class));
                    break;
                default:
                    showToast("登录跳转异常！");
                    break;
            }
        }
    }

    //手机号激活积分
    private void activePoint() {
        SharePreferencesUtil mgSharePre=new SharePreferencesUtil(getActivity());
        UserEntity mUserEntity = (UserEntity)mgSharePre.getSharePreferences(UserEntity.class);

        String mToken = mUserEntity.getToken();//会话id
        String mUserName = mUserEntity.getUserName();//手机号
        String deviceCode = "12345678";//设备号直接写死
        String cardNo = "0123456789";//用户卡号
        String cityCode = "4201";//城市代码
        pointManager.activePoint(mUserName,mToken,deviceCode,cardNo,cityCode);
    }

    //手机号充值积分
    private void rechargePoint() {
        SharePreferencesUtil mgSharePre=new SharePreferencesUtil(getActivity());
        UserEntity mUserEntity = (UserEntity)mgSharePre.getSharePreferences(UserEntity.class);

        String mToken = mUserEntity.getToken();//会话id
        String mUserName = mUserEntity.getUserName();//手机号
        String orderCode = "2016051800000001";//充值订单号
        String deviceCode = "12345678";//设备号直接写死
        double money = 0.00;//充值金额
        pointManager.rechargePoint(mUserName,mToken,orderCode,deviceCode,money);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_menu_exchange_record:
                if(isLogin){
                    startActivity(new Intent(getActivity(),PointRecordManagerActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("OperateID",R.id.vg_menu_exchange_record);
                    startActivityForResult(intent, CODE_RELOGIN);
                }
                break;
            case R.id.vg_menu_management_device:

                if(isLogin){
                    //进入设备管理页面
                    startActivity(new Intent(getActivity(),DeviceManageActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("OperateID",R.id.vg_menu_management_device);
                    startActivityForResult(intent, CODE_RELOGIN);
                }
                break;
            case R.id.vg_menu_points:

               if(isLogin){
                 //切换至积分交易fragment
                   gotoPointManagerActivity();
               }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("OperateID",R.id.vg_menu_points);
                    startActivityForResult(intent, CODE_RELOGIN);
                }

                break;
            case R.id.vg_menu_location:

                if(isLogin){
                    startActivity(new Intent(getActivity(),DesManageActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("OperateID",R.id.vg_menu_location);
                    startActivityForResult(intent, CODE_RELOGIN);
                }
               break;
            case R.id.vg_menu_message_yellow:
                if(isLogin){
                    startActivity(new Intent(getActivity(), MsgManageActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("OperateID",R.id.vg_menu_message_yellow);
                    startActivityForResult(intent, CODE_RELOGIN);
                }
                break;
            case R.id.vg_menu_aboutus:
               startActivity(new Intent(getActivity(),AboutUsActivity.class));
                break;
            case R.id.vg_menu_help:
             startActivity(new Intent(getActivity(),HelpActivity.class));
                break;
            case R.id.iv_photo://用户的头像
                if(isLogin){
                    startActivity(new Intent(getActivity(),UserInfoActivity.class));//用户个人信息
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("OperateID",R.id.iv_photo);
                    startActivityForResult(intent, CODE_RELOGIN);
                }

                break;
            case R.id.vg_menu_usersetting:
                    startActivity(new Intent(getActivity(),UserInfoActivity.class));
                break;

        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 切换至积分页签
     */

    private void gotoPointManagerActivity(){
        ((SLMMainActivity)getActivity()).showPointTab();
    }

}
