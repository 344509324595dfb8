/*
 * Sets up process-wide services when the app process starts: push messaging, the cache file
 * manager, logging, the image loader, social-share platform keys, the device identifier and the
 * database. onCreate runs these in a fixed order, and init() is where the static instance returned
 * by getInstance gets stored. The overridden crash-reporting hooks supply the report address, the
 * dialog texts and a destroy routine that ends the process.
 */
package cn.com.cylalix.bleswiping.ui;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.com.cylalix.bleswiping.persistence.CacheFileManager;
import cn.com.cylalix.bleswiping.persistence.MohurdDatabase;
import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;
import cn.jpush.android.api.JPushInterface;

import com.androidcat.utilities.Utils;
import com.androidcat.utilities.log.AndroidLogTool;
import com.androidcat.utilities.log.LogLevel;
import com.androidcat.utilities.log.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;

public class TravelApplication extends CrashReportingApplication {

    /**
     * Stays "" unless initDeviceId gets a non-empty identifier; it is also saved to preferences
     * under "IMEI".
     */
    public static String DEVICE_ID = "";//手机IMEI号
	
	/**
	 * Assigned in init(), so getInstance returns null until onCreate has reached init().
	 */
	private static TravelApplication m_pInstance = null;

	/**
	 * 获取app实例
	 */

	public static TravelApplication getInstance() {
		return m_pInstance;
	}

	/**
	 * 初始化图片加载器配置
	 */
	private static void initImageLoader(Context context) {
		// Image work runs below normal thread priority, keeps one size per image in memory, names
		// disk files by MD5, caps the disk cache at 60 files and serves the newest request first
		// (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	private void initJpush(TravelApplication context){
		JPushInterface.setDebugMode(true);
		JPushInterface.init(context);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		initJpush(this);
		// Push and cache setup run before init(), so getInstance is still null at this point.
		CacheFileManager.init(this);
		init();
		initDeviceId();
		MohurdDatabase.getInstance(this);
	}

	@Override
	public String getReportUrl() {
		// The crash report target comes from the error_report_email string resource.
		return getResources().getString(R.string.error_report_email);
	}

	@Override
	public Bundle getCrashResources() {
		Bundle bundle = new Bundle();

		// If any put fails, the exception is swallowed and the Bundle is returned with whatever
		// entries were already added.
		try {
			bundle.putString(RES_EMAIL_SUBJECT, "");
			bundle.putString(RES_EMAIL_TEXT, " ");
			bundle.putString(RES_DIALOG_TITLE, "温馨提示");
			bundle.putString(RES_DIALOG_TEXT, "    哎呀！程序一不小心出错了，赶快点击发送，让管理员看看到底是哪里出了问题吧！~");
			bundle.putString(RES_BUTTON_REPORT, "发送");
			bundle.putString(RES_BUTTON_CANCEL, "取消");
			bundle.putString(RES_BUTTON_RESTART, "");
			bundle.putInt(RES_DIALOG_ICON, R.drawable.ic_launcher);

		} catch (Exception e) {
			// don't do anything
		}

		return bundle;
	}

    private void init() {
		m_pInstance = this;
		initLogger();
		initImageLoader(this);

		PlatformConfig.setWeixin(AppConst.WX_APP_ID, AppConst.WX_APP_KEY);
		PlatformConfig.setQQZone(AppConst.APP_ID, AppConst.APP_KEY);
		PlatformConfig.setSinaWeibo(AppConst.WEIBO_ID, AppConst.WEIBOAPP_KEY);
	}

    //get imei
    private void initDeviceId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, nothing is stored and nothing is logged.
        if (tm != null) {
            String deviceId = tm.getDeviceId();
            if (!Utils.isNull(deviceId)) {
                DEVICE_ID = tm.getDeviceId();
	            SharedPreferencesTools.setPreferenceValue(this,"IMEI",DEVICE_ID);
                Logger.e("DEVICE_ID:" + DEVICE_ID);
            }else {
                Logger.w("DEVICE_ID 获取失败！！！");
            }
        }
    }

    @Override
    public void destroy() {
        // Kills this process; System.exit after it is a second way of ending it.
        android.os.Process.killProcess(android.os.Process.myPid());  
        System.exit(0);  
    }

	private void initLogger() {
		// Log tag "GzIcbc_Logger", three method frames per entry, all levels, written through
		// AndroidLogTool.
		Logger.init("GzIcbc_Logger")
				.methodCount(3)
				.logLevel(LogLevel.FULL)
				.methodOffset(0)
				.logTool(new AndroidLogTool());
	}
}
