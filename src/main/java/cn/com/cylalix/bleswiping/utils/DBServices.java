package cn.com.cylalix.bleswiping.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The band's history rows: table Test holds serialized objects under a name ("HisSp" for a
 * HisSpEntity, "RawSp" for raw sport bytes).
 */
public class DBServices extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "bandhistory.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Test("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, dataname TEXT, data BLOB)";

	public DBServices(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(CREATE_TABLE);
	}

	/** Creates the table if it is missing. */
	public void createTable() {
		getWritableDatabase().execSQL(CREATE_TABLE);
	}
}
