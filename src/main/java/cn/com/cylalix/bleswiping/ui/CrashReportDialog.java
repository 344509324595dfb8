/*
 * Activity shown after a crash. It reads the REPORT_CAUSE and REPORT_EMAIL extras and the crash
 * resource Bundle from the CrashReportingApplication. Both buttons start LogSendTask and then
 * finish the activity. The task builds a text from the cause, passes it to sendMailByJavaMail, and
 * writes it to the Logger and to CacheFileManager. Any exception during setup is caught and
 * logged, leaving the activity without its listeners.
 */
package cn.com.cylalix.bleswiping.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.persistence.CacheFileManager;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;

import java.util.Date;

public class CrashReportDialog extends Activity {

	private TextView contentTv;
	private Button yes;
	private Button no;
	private Button restart;
	private Bundle mCrashResources;
	private LinearLayout mainLayout;

	private String mReportCause = null;
	private String mReportUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		try {
			mReportCause = getIntent().getStringExtra("REPORT_CAUSE");
			mReportUrl = getIntent().getStringExtra("REPORT_EMAIL");

			// finish() only asks for the activity to close, so the setup below still runs for a
			// missing cause or address.
			if (TextUtils.isEmpty(mReportCause) || TextUtils.isEmpty(mReportUrl)) {
				finish();
			}

			// Needs the application object to be a CrashReportingApplication. Otherwise the cast
			// throws and the catch below logs it.
			final CrashReportingApplication application = ((CrashReportingApplication)getApplication());
			this.mCrashResources = application.getCrashResources();

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.crashreportdialog);

			yes = (Button) findViewById(R.id.send);
			no = (Button) findViewById(R.id.cancel);
			contentTv = (TextView) findViewById(R.id.ex_prompt);

			mainLayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.crashreportdialog, null);
			// Alpha ranges from 0 to 255, so 5 makes the inflated background almost fully
			// transparent.
			mainLayout.getBackground().setAlpha(5);

			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendReport();
					exit();
				}
			});

			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendReport();
					exit();
				}
			});

			// The restart option depends on a RES_BUTTON_RESTART entry in the application's
			// Bundle. A null or empty text skips the block.
			String s = mCrashResources.getString(CrashReportingApplication.RES_BUTTON_RESTART);
			if( s != null && s.length() > 0 )
			{
				// only shown when a restart button text is supplied by the application
				restart.setVisibility( View.VISIBLE );
				restart.setText( s );
				restart.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						application.onRestart();
						exit();
					}
				});
			}

		} catch (Exception e) {
			Logger.e(e,e.getMessage());
		}
	}

	/**
	 * Returns 1 without using the content.
	 */
	public int sendMailByJavaMail(String content) {
		return 1;
	}

	private void sendReport() {
		new LogSendTask().execute();
	}

	/**
	 * Sends an ACTION_SEND intent addressed to mReportUrl. The subject ends with the current date
	 * in the device's locale format.
	 */
	private void sendEmail(String content) {
		Intent data = new Intent(Intent.ACTION_SEND);
		String[] tos = { mReportUrl };
		String date = new Date().toLocaleString();
		data.setType("plain/text");
		data.putExtra(Intent.EXTRA_EMAIL, tos);
		data.putExtra(Intent.EXTRA_TEXT, content);
		data.putExtra(Intent.EXTRA_SUBJECT, "LiteMo Exception Log--" + date);
		Intent.createChooser(data, "请选择您的邮件客户端");
		startActivity(data);
	}

	private void exit() {
		CrashReportDialog.this.finish();
	}

	/**
	 * Runs in the background, off the UI thread. A failure while building or sending the text is
	 * swallowed, so the log and cache write below still happen.
	 */
	class LogSendTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			StringBuilder sb = new StringBuilder();
			try {
				sb.append("mReportCause:" + mReportCause);
				sendMailByJavaMail(sb.toString());
			} catch (Exception e) {
			}
			Logger.e(sb.toString());
			CacheFileManager.getInstance().log(sb.toString());
			return null;
		}
	}
}
