/*
 * Shows the user's daily activity summary and shares a screenshot of it to WeChat, WeChat Moments,
 * QQ or QZone through the Umeng share SDK. Step, distance and calorie texts come from the
 * launching intent, while the nickname and avatar come from the stored user entity. A rank request
 * is made on start, and its reply arrives on baseHandler to set the "beat N% of users" line. A
 * share tap swaps the buttons for the logo block and posts MSG_SCEEN_SHOT. The handler then saves
 * the window as a PNG and starts the ShareAction. A successful share awards points, and the point
 * reply closes the screen.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.PointManager;
import cn.com.cylalix.bleswiping.ui.manager.RankManager;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity {

    private LinearLayout layout_back;
    private ImageView iv_photo;
    private TextView tv_username;
    private TextView tv_step;
    private TextView tv_date;
    private TextView tv_kio;
    private TextView tv_cal;

    private ImageView share_to_wx;
    private ImageView share_to_wx_circle;
    private ImageView share_to_qq;
    private ImageView share_to_qzone;

    private LinearLayout layout_share;
    private View layout_logo;

    private RankManager manager;
    private PointManager pointManager;

    private SpannableString sp = null;
    /**
     * Overwritten by each rank success message: myNumber is the user's position and totalNumber is
     * the total count, and both feed the percent shown in tv_date.
     */
    private int myNumber = 0;
    private int totalNumber = 10000;
    private int stepNumber = 0;

    /**
     * Path inside the app's private files directory; getSceenShot writes it and the share step
     * reads it back, so each capture replaces the previous one.
     */
    private String picName;

    private static final int MSG_RANK_SUCCESS = 1;
    private static final int MSG_RANK_FAIL = 2;
    /**
     * Posted by the share buttons; the same message carries the chosen platform in obj and a 0-3
     * index in arg1.
     */
    private static final int MSG_SCEEN_SHOT = 3;

    private UMShareAPI mShareAPI;

    @Override
    protected int getResID() {
        return R.layout.activity_share;
    }

    @Override
    protected void intLayout() {
        picName = getFilesDir() + "/SLM_SceenShot.png";

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_step = (TextView) findViewById(R.id.tv_step);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_kio = (TextView) findViewById(R.id.tv_kio);
        tv_cal = (TextView) findViewById(R.id.tv_cal);

        share_to_wx = (ImageView) findViewById(R.id.share_to_wx);
        share_to_wx_circle = (ImageView) findViewById(R.id.share_to_wx_circle);
        share_to_qq = (ImageView) findViewById(R.id.share_to_qq);
        share_to_qzone = (ImageView) findViewById(R.id.share_to_qzone);

        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        layout_logo = findViewById(R.id.layout_logo);

        SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
        // The entity can be null when nothing is stored, which is why every use in this method
        // checks it first.
        UserEntity mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);

        Date today = new Date();
        // The full timestamp, not just the day, is what the rank request receives.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        String day = df.format(today);

        addPlatform();

        manager = new RankManager(this, baseHandler);
        pointManager = new PointManager(this, baseHandler);

        //获取排行
        if (mUserEntity != null&&mUserEntity.getUserName()!=null&&mUserEntity.getToken()!=null){
            manager.getRankDateForPageSize(mUserEntity.getUserName(),
                    day, mUserEntity.getToken(),
                    1, 10);
        }

        if (mUserEntity != null&&mUserEntity.getNickName()!=null)
            tv_username.setText(mUserEntity.getNickName());
        else
            tv_username.setText("匿名");

        if (mUserEntity != null && mUserEntity.getPicture() != null){
            ImageLoaderUtil.getPic(mUserEntity.getPicture(),iv_photo);
        }else {
            iv_photo.setImageResource(R.drawable.default_avatar);
        }

        // The three values arrive already formatted as strings from the launching screen;
        // "stepNumber" is the one shown in the distance field tv_kio.
        tv_step.setText(getIntent().getStringExtra("todayStep"));
        tv_kio.setText(getIntent().getStringExtra("stepNumber"));
        tv_cal.setText(getIntent().getStringExtra("cal"));

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    @Override
    protected void setListener() {
        share_to_wx.setOnClickListener(onClickListener);
        share_to_wx_circle.setOnClickListener(onClickListener);
        share_to_qq.setOnClickListener(onClickListener);
        share_to_qzone.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The logo block replaces the share buttons so that the capture shows branding instead
            // of buttons; the handler swaps them back after capturing.
            layout_logo.setVisibility(View.VISIBLE);
            layout_share.setVisibility(View.GONE);

            // Defaults mean an unmatched view id still shares to WEIXIN with index 0.
            int type = 0;
            SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
            switch (v.getId()) {
                case R.id.share_to_wx:
                    type = 0;
                    platform = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.share_to_wx_circle:
                    type = 1;
                    platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case R.id.share_to_qq:
                    type = 2;
                    platform = SHARE_MEDIA.QQ;

                    break;
                case R.id.share_to_qzone:
                    type = 3;
                    platform = SHARE_MEDIA.QZONE;
                    break;

                default:
                    break;
            }

            // 发送消息，截图后分享
            Message msg = new Message();
            msg.what = MSG_SCEEN_SHOT;
            msg.obj = platform;
            msg.arg1 = type;

            baseHandler.sendMessage(msg);
        }
    };

    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            Toast.makeText(ShareActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
            // Points are requested only on success; error and cancel only show a toast.
            shareUserPoint();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, platform + " 分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 分享积分入库
     */
    private void shareUserPoint() {
        // Reads the stored user again through the static form and expects it to exist, since its
        // token and name are used without checks.
        UserEntity mUserEntity = (UserEntity) SharePreferencesUtil.getSharePreferences(UserEntity.class, this);
        String mToken = mUserEntity.getToken();
        String mUserName = mUserEntity.getUserName();
        pointManager.sharePoint(mUserName, mToken);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding results lets the Umeng SDK deliver the share callbacks when the platform app
        // returns to this activity.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);

        switch (msg.what) {
            case MSG_SCEEN_SHOT:
                // If the capture or write fails and no file exists, image stays null and the share
                // still proceeds without a picture.
                getSceenShot(layout_logo);
                layout_logo.setVisibility(View.GONE);
                layout_share.setVisibility(View.VISIBLE);
                UMImage image = null;
                File imageFile = new File(picName);
                if (imageFile.exists()) {
                    image = new UMImage(this, imageFile);
                }

                String title = "卡娃易";
                String text = "作为一个运动达人，不妨向朋友们晒一晒健康指数哦！";
                String url = "http://shop.example/m/index.htm";

                // The install check uses msg.obj; when that app is missing nothing is shared and
                // no callback fires.
                if (mShareAPI.isInstall(this, (SHARE_MEDIA) msg.obj)) {
                    SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
                    // arg1 selects the platform again; for indexes 0-3 it names the same platform
                    // as msg.obj.
                    switch (msg.arg1) {
                        case 0:
                            media = SHARE_MEDIA.WEIXIN;
                            new ShareAction(this).setPlatform(media).setCallback(umShareListener).withMedia(image).share();
                            break;
                        case 1:
                            media = SHARE_MEDIA.WEIXIN_CIRCLE;
                            new ShareAction(this).setPlatform(media).setCallback(umShareListener).withMedia(image).share();
                            break;
                        case 2:
                            media = SHARE_MEDIA.QQ;
                            new ShareAction(this).setPlatform(media).setCallback(umShareListener).withMedia(image).share();
                            break;
                        case 3:
                            media = SHARE_MEDIA.QZONE;
                            // Only QZone gets the title, text and target link in addition to the
                            // image.
                            new ShareAction(this).setPlatform(media).setCallback(umShareListener).withMedia(image).withTitle(title).withText(text).withTargetUrl(url).share();
                            break;

                        default:
                            break;
                    }
                }
                break;
            case SportActivity.MSG_RANK_SUCCESS:
                // Rank reply payload: arg1 holds the total count and obj holds the user's position
                // as an Integer.
                totalNumber = msg.arg1;
                myNumber = (Integer) msg.obj;

                Date today = new Date();
                SimpleDateFormat df = new SimpleDateFormat("MM月dd日");// 设置日期格式
                String day = df.format(today);

                // For example, total 200 and position 50 gives (150*100)/200 = 75. Position 1
                // gives 100, a position equal to the total gives 0, and a total of 0 leaves 0.
                // Integer division truncates, so total 3 and position 2 gives 33.
                int percent = 0;
                if (totalNumber != 0) {
                    if (myNumber == 0) {
                        percent = 0;
                    } else if (myNumber == 1) {
                        percent = 100;
                    }else if (myNumber == totalNumber){
                        percent = 0;
                    } else {
                        percent = ((totalNumber - myNumber) * 100 / totalNumber);
                    }
                }

                // Renders as, for example, "MM月dd日超过了75%的用户" with today's month and day.
                tv_date.setText(day + "超过了" + percent + "%" + "的用户");
                break;

            case SportActivity.MSG_RANK_FAIL:
                // On failure, only today's date is shown, without a percent.
                Toast.makeText(ShareActivity.this, "获取排行数据失败，请检查网络", Toast.LENGTH_SHORT).show();
                Date today1 = new Date();
                SimpleDateFormat df1 = new SimpleDateFormat("MM月dd日");// 设置日期格式
                String day1 = df1.format(today1);
                tv_date.setText(day1);
                break;

            case SportActivity.MSG_SHARE_SUCCESS:
                Logger.e("分享积分:" + msg.obj);
                // Point award success closes the screen, so a successful share ends here.
                finish();
                break;

            default:
                break;
        }
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 70dp at density 1.5 gives 105.5, which truncates
        // to 105.
        return (int) (dpValue * scale + 0.5f);
    }

    private void getSceenShot(View v) {
        //保存图片的手机存储位置
        String fname = picName;
        // Captures the whole window through the root view, not just v, and uses the root's size
        // for the crop.
        View view = v.getRootView();
        int screenshot_width = view.getWidth();
        int screenshot_height = view.getHeight();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // 去掉顶部70dp的标题栏
        bitmap = Bitmap.createBitmap(bitmap, 0, dip2px(this, 70), screenshot_width, screenshot_height - dip2px(this, 70));

        if (bitmap != null) {
            System.out.println("bitmap got!");
            //图片输出到SD卡
            try {
                FileOutputStream out = new FileOutputStream(fname);
                // PNG is lossless, so the quality value 100 is ignored; exceptions are printed and
                // swallowed, leaving any earlier file at that path in place.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                System.out.println("file " + fname + "output done.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("bitmap is NULL!");
        }

    }

    //计算当前距离
    public Double stepTokm(int step) {
        //一步约65cm,转化为米
        double km = (step) * 0.65;
        // For example, 1000 steps returns 650.0.
        return km;
    }

    //卡路里计算
    public double getCal_2(double weight, double coefficient) {
        // For example, 60 and 0.5 give 30 * 1.036 = 31.08.
        return weight * coefficient * 1.036;
    }

    private void addPlatform() {
        // intLayout calls this before any click, so mShareAPI is set before isInstall or
        // onActivityResult can use it.
        mShareAPI = UMShareAPI.get(this);
    }
}
