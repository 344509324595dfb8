package cn.com.cylalix.bleswiping.persistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.Log;

/**
 * The app's file folder (external files, or internal storage when there is no SD card) with the
 * exception folder kwy/exception, where the crash texts and the log are appended.
 */
public class CacheFileManager {

	private static final String TAG = "CacheFileManager";
	private static final String EXCEPTION_DIR = "kwy/exception";
	private static final String LOG_FILE = EXCEPTION_DIR + "/log.txt";

	private static CacheFileManager mInstance;

	private final File mRoot;

	private CacheFileManager(File root) {
		mRoot = root;
	}

	/** Sets up the folders; called once when the app starts. */
	public static synchronized void init(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		mInstance = new CacheFileManager(root);
		new File(root, EXCEPTION_DIR).mkdirs();
	}

	public static synchronized CacheFileManager getInstance() {
		return mInstance;
	}

	/** Appends a timestamped line to the log; never throws. */
	public void log(String text) {
		append(LOG_FILE, text);
	}

	/** Appends a timestamped line to the file at path (relative to the app's folder). */
	public synchronized void append(String path, String text) {
		File file = new File(mRoot, path);
		file.getParentFile().mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(time + " " + text + "\n");
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file + ": " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot close " + file + ": " + e.getMessage());
				}
			}
		}
	}
}
