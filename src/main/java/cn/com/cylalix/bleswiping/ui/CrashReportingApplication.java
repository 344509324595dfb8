package cn.com.cylalix.bleswiping.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.androidcat.utilities.log.Logger;

import java.io.File;

/** 
 * ACRA异常捕获上报处理Application基类--abstract
 * <p>捕获异常并提示用户，其他实现类需要重写：
 * <p> public String getReportUrl();</p>
 * <p> public Bundle getCrashResources()；</p>
 * <p> 如果需要重启操作，可以重写：
 * <p>  public void onCrashed( Thread thread, Throwable ex );
 * <p>	public void onRestart();</p>
 *
 */
public abstract class CrashReportingApplication extends Application implements OnSharedPreferenceChangeListener{

	public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT"; 
	public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON"; 
	public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE"; 
	public static final String RES_BUTTON_CANCEL = "RES_BUTTON_CANCEL"; 
	public static final String RES_BUTTON_REPORT = "RES_BUTTON_REPORT"; 
	public static final String RES_BUTTON_RESTART = "RES_BUTTON_RESTART";
	
	public static final String RES_EMAIL_SUBJECT = "RES_EMAIL_SUBJECT";
	public static final String RES_EMAIL_TEXT = "RES_EMAIL_TEXT";
	
	public static final String PREF_ENABLE_ACRA = "acra.enable";
	
	public abstract String getReportUrl();
	
	/**
	 * 取得display crash报告时界面资源显示文本。
	 * <p>
	 * <ul>
	 * <li>RES_DIALOG_TEXT: popup dialog text</li>
	 * <li>RES_DIALOG_ICON: popup dialog icon</li>
	 * <li>RES_DIALOG_TITLE: popup dialog title</li>
	 * <li>RES_BUTTON_CANCEL: popup dialog button Discard text</li>
	 * <li>RES_BUTTON_REPORT: popup dialog button Send text</li>
	 * <li>RES_BUTTON_RESTART: popup dialog button RESTART text</li>
	 * <li>RES_EMAIL_SUBJECT: 邮件主题</li>
	 * <li>RES_EMAIL_TEXT: 邮件内容</li>
	 * </ul>
	 * @return
	 */
	public abstract Bundle getCrashResources();

	/**
	 * Ends the process; ErrorReporter calls it after a crash, once the report dialog is started.
	 */
	public abstract void destroy();

	protected static final String LOG_TAG = "ACRA";
	
	private static final String CRASH_FILE = "crash.txt";

	/**
	 * The listener is registered before the flag is read, so later changes made through
	 * setCrashReportEnable reach onSharedPreferenceChanged. Preferences hold listeners weakly, and
	 * the Application lives as long as the process. A missing flag falls back to
	 * isCrashReportEnableByDefault.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			SharedPreferences prefs = getACRASharedPreferences();
			prefs.registerOnSharedPreferenceChangeListener(this);
			Log.e(LOG_TAG, "acra init");
			if( prefs.getBoolean(PREF_ENABLE_ACRA, isCrashReportEnableByDefault()) ) {
				initAcra();
			} else {
				Log.d(LOG_TAG, "ACRA is disabled for "+ getPackageName()+ ".");
			}
		} catch (Exception e) {
            Logger.e(e,e.getMessage());
		}

	}

	/**
	 * The report URL is set before init. This can run more than once if the preference is switched
	 * back on.
	 */
	private void initAcra(){
		Log.d(LOG_TAG, "ACRA is enabled for "+ getPackageName()+",intializing...");
		final ErrorReporter errorReporter = ErrorReporter.getInstance();
		errorReporter.setReportUrl(getReportUrl());
		errorReporter.init(this);
	}

	public File getCrashReportFile(){
		return new File("kwy/exception/", CRASH_FILE);
	}
	
	public void onRestart(){
		
	}
	
	public void onCrashed(Thread thread, Throwable ex) {

	}

	/**
	 * Reacts only to PREF_ENABLE_ACRA. If reading the value fails, for example because it is
	 * stored as a non-boolean, enableAcra stays true and reporting is initialized.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if( PREF_ENABLE_ACRA.equals(key) )
		{
			Boolean enableAcra = true;
			try {
				enableAcra = sharedPreferences.getBoolean(key,isCrashReportEnableByDefault());
			} catch( Exception e ) {
				//do nothing
			}
			if( enableAcra ) {
				initAcra();
			} else {
				ErrorReporter.getInstance().disable();
			}
		}

	}

	/**
	 * commit() writes synchronously. A changed value fires this object's own
	 * onSharedPreferenceChanged, which turns reporting on or off at once.
	 */
	public void setCrashReportEnable(boolean enable) {
		SharedPreferences prefs = getACRASharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_ENABLE_ACRA, enable);
		editor.commit();
	}

	public SharedPreferences getACRASharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Used when the preference has never been written, so reporting starts enabled.
	 */
	public boolean isCrashReportEnableByDefault() {
		return true;
	}
}
