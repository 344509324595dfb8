package cn.com.cylalix.bleswiping.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.cylalix.bleswiping.persistence.CacheFileManager;

/**
 * Catches the exceptions no thread handles: writes the cause to the crash file, lets the
 * application react (onCrashed), shows CrashReportDialog with the cause and the report address
 * and ends the process.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ErrorReporter";

	private static ErrorReporter mInstance;

	private CrashReportingApplication mApplication;
	private String mReportUrl;
	private Thread.UncaughtExceptionHandler mPreviousHandler;

	private ErrorReporter() {
	}

	public static synchronized ErrorReporter getInstance() {
		if (mInstance == null) {
			mInstance = new ErrorReporter();
		}
		return mInstance;
	}

	public void setReportUrl(String reportUrl) {
		mReportUrl = reportUrl;
	}

	/** Installs the handler; calling it again while installed changes nothing. */
	public synchronized void init(Context context) {
		mApplication = (CrashReportingApplication) context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mPreviousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/** Puts back the handler that was there before init. */
	public synchronized void disable() {
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(mPreviousHandler);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String cause = "thread " + thread.getName() + ": " + Log.getStackTraceString(ex);
		Log.e(TAG, cause);
		mApplication.onCrashed(thread, ex);
		CacheFileManager files = CacheFileManager.getInstance();
		if (files != null) {
			files.append(mApplication.getCrashReportFile().getPath(), cause);
		}
		Intent intent = new Intent(mApplication, CrashReportDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("REPORT_CAUSE", cause);
		intent.putExtra("REPORT_EMAIL", mReportUrl);
		mApplication.startActivity(intent);
		mApplication.destroy();
	}
}
