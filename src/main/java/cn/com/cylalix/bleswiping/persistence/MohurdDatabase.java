/*
 * Keeps received push messages in one SQLite file opened through DbUtils, in the table
 * t_push_message. getInstance builds the DbUtils handle only once. On every call it compares the
 * stored schema version with DATABASE_VERSION and, when they differ, creates the table, adds any
 * missing subid or operation column, and records the new version. The instance methods insert,
 * delete, update the read flag, list and bulk-mark messages. Each of them returns early when
 * mDatabase is null and works on the table while holding mPushMessageLock, so calls from several
 * threads run one at a time.
 */
package cn.com.cylalix.bleswiping.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.cylalix.bleswiping.ui.entity.PushMessage;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class MohurdDatabase {
	protected static final String TAG = "HappyCityDatabase";

	/**
	 * Name of the database file that DbUtils opens. Changing it starts a new, empty database.
	 */
	public static final String DATABASE_FILE = "HappyCityDatabase.db";
	public static final int TABLE_PUSH_MESSAGE = 0;
	/**
	 * Indexed by the TABLE_* constants, so TABLE_PUSH_MESSAGE (0) selects t_push_message.
	 */
	public static final String[] mTableNames = { "t_push_message"};

	private static final String ID_COL = "_id";
	/**
	 * Stored in the SQLite user_version. Any other stored value, including 0 in a new file, makes
	 * getInstance run upgradeDatabase.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String ID_PUSH_MESSAGE = "id";
	private static final String CATEGORY_PUSH_MESSAGE = "tag";
	private static final String IS_READ_PUSH_MESSAGE = "is_read";
	private static final String SUMMARY_PUSH_MESSAGE = "summary";
	private static final String TIME_PUSH_MESSAGE = "time";
	private static final String DESC_PUSH_MESSAGE = "description";
	private static final String SUB_CATE_PUSH_MESSAGE = "cate";
	private static final String TYPE_PUSH_MESSAGE = "type";
	private static final String SUBID_PUSH_MESSAGE = "subid";
	private static final String OPERATION_PUSH_MESSAGE = "operation";

	private static MohurdDatabase mInstance = null;
	private static DbUtils mDbUtils = null;
	private static SQLiteDatabase mDatabase = null;
	private static Context mContext;

	/**
	 * Zero-length array used only as the monitor that all table reads and writes synchronize on.
	 */
	private final byte[] mPushMessageLock = new byte[0];

	private MohurdDatabase() {
		
	}

	/**
	 * Overwrites mContext on every call, but the context is used only when the first call builds
	 * DbUtils. The version check after that runs on every call.
	 */
	public synchronized static MohurdDatabase getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new MohurdDatabase();
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(mContext);
			config.setDbName(DATABASE_FILE);
			mDbUtils = DbUtils.create(config);
			mDbUtils.configAllowTransaction(true);
			mDatabase = mDbUtils.getDatabase();
		}
		// Example: a new file reports version 0, which is not 2, so the table is created and the
		// version set to 2. Later calls find 2 and skip the upgrade.
		if (mDatabase.getVersion()!=DATABASE_VERSION) {
			upgradeDatabase();
		}
		return mInstance;
	}

	private static void upgradeDatabase(){
		createTable();
		// Set after createTable, so the version is saved even if createTable caught a DbException.
		mDbUtils.getDatabase().setVersion(DATABASE_VERSION);
		return ;
	}
	
	/**
	 * Builds an older layout with no subid or operation columns, where type is INTEGER instead of
	 * TEXT.
	 */
	private static void createNewColTable(int table){
		switch (table) {
		case TABLE_PUSH_MESSAGE:
			String createTableSql = "" +
					"CREATE TABLE IF NOT EXISTS "+mTableNames[0]+" " +
							"(_id INTEGER PRIMARY KEY, " +
							"id TEXT UNIQUE, " +
							"tag INTEGER, " +
							"cate INTEGER, " +
							"type INTEGER, " +
							"time TEXT, " +
							"description TEXT, " +
							"summary TEXT, " +
							"is_read NUMERIC " +
							");";

			mDatabase.execSQL(createTableSql);
			break;

		default:
			break;
		}
		return ;
	}
	
	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing t_push_message as it is, so a table made from
	 * an older layout gets the subid and operation columns it lacks added. A DbException from
	 * createTableIfNotExist skips the raw CREATE as well.
	 */
	private static void createTable() {
		
		String sql = "";
		try {
			mDbUtils.createTableIfNotExist(PushMessage.class);
			sql = "" +
				"CREATE TABLE IF NOT EXISTS "+mTableNames[TABLE_PUSH_MESSAGE]+" " +
				"(_id INTEGER PRIMARY KEY, " +
				"id TEXT UNIQUE, " +
				"tag INTEGER, " +
				"cate INTEGER, " +
				"type TEXT, " +
				"subid TEXT, " +
				"operation INTEGER, "+
				"time TEXT, " +
				"description TEXT, " +
				"summary TEXT, " +
				"is_read NUMERIC " +
				");";
			mDatabase.execSQL(sql);
			// A query with "limit 0" returns no rows but still lists the table's columns, so
			// getColumnIndex gives -1 exactly when a column is absent.
			Cursor cursor = mDatabase.rawQuery("select * from " + mTableNames[TABLE_PUSH_MESSAGE] + " limit 0", null);
			if (cursor.getColumnIndex(SUBID_PUSH_MESSAGE) < 0)
				mDatabase.execSQL("ALTER TABLE " + mTableNames[TABLE_PUSH_MESSAGE] + " ADD COLUMN subid TEXT");
			if (cursor.getColumnIndex(OPERATION_PUSH_MESSAGE) < 0)
				mDatabase.execSQL("ALTER TABLE " + mTableNames[TABLE_PUSH_MESSAGE] + " ADD COLUMN operation INTEGER");
			cursor.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	
	public static SQLiteDatabase getmDatabase() {
		return mDatabase;
	}

	public void createTable(int table) {
	}

	/**
	 * Maps each field to its column and stores isRead as 1 or 0. Ignores null input and discards
	 * the row id that the insert returns.
	 */
	public void addPushMessage(PushMessage pm) {
		if (pm == null || mDatabase == null)
			return;
		synchronized (mPushMessageLock) {
			ContentValues cv = new ContentValues();
			cv.put(ID_PUSH_MESSAGE, pm.getId());
			cv.put(CATEGORY_PUSH_MESSAGE, pm.getTag());
			cv.put(SUB_CATE_PUSH_MESSAGE, pm.getCate());
			cv.put(TYPE_PUSH_MESSAGE, pm.getType());
			cv.put(SUBID_PUSH_MESSAGE, pm.getSubid());
			cv.put(OPERATION_PUSH_MESSAGE, pm.getOperation());
			cv.put(TIME_PUSH_MESSAGE, pm.getTime());
			cv.put(DESC_PUSH_MESSAGE, pm.getDesc());
			cv.put(SUMMARY_PUSH_MESSAGE, pm.getSummary());
			if (pm.isRead())
				cv.put(IS_READ_PUSH_MESSAGE, 1);
			else
				cv.put(IS_READ_PUSH_MESSAGE, 0);

			// The overload does not lock by itself, so holding mPushMessageLock here is what
			// serializes the insert.
			addPushMessage(cv);
		}
	}

	public long addPushMessage(ContentValues cv) {
		// SQLiteDatabase.insert returns -1 when the insert fails, for example when a row with the
		// same UNIQUE id already exists.
		return mDatabase.insert(mTableNames[TABLE_PUSH_MESSAGE],
				ID_PUSH_MESSAGE, cv);
	}
	
	/**
	 * 删除
	 * @param pm
	 */
	public void deleteMsg(PushMessage pm){
		// Matches on the summary text, not the id, so every row with an equal summary is deleted.
		if (pm == null || mDatabase == null)
			return;
		String where = " "+SUMMARY_PUSH_MESSAGE+" = ? ";
		synchronized (mPushMessageLock) {
			mDatabase.delete(mTableNames[TABLE_PUSH_MESSAGE], where,
					new String[] { pm.getSummary() });
		}
		
	}

	/**
	 * Writes only the is_read column of the row whose id matches. Returns -1 for null input or no
	 * database, otherwise the number of rows changed.
	 */
	public int updatePushMessage(PushMessage pm) {
		if (pm == null || mDatabase == null)
			return -1;
		String where = " " + ID_PUSH_MESSAGE + " = ? ";
		int updated = 0;
		synchronized (mPushMessageLock) {
			ContentValues cv = new ContentValues();
			if (pm.isRead())
				cv.put(IS_READ_PUSH_MESSAGE, 1);
			else
				cv.put(IS_READ_PUSH_MESSAGE, 0);
			updated = mDatabase.update(mTableNames[TABLE_PUSH_MESSAGE], cv,
					where, new String[] { pm.getId() });
		}
		return updated;
	}
	
	public void clearBadMessages(){
	}

	/**
	 * Notes:耗时较长，放在异步中执行.
	 * @return
	 */
	public List<PushMessage> getPushedMessages() {
		// Returns null when there is no database but an empty list when the table has no rows.
		if (mDatabase == null)
			return null;

		Cursor cursor = null;
		List<PushMessage> messages = null;
		synchronized (mPushMessageLock) {
			try {
				messages = new ArrayList<PushMessage>();

				String sql = "select * from " + mTableNames[TABLE_PUSH_MESSAGE]
						+ " order by " + ID_PUSH_MESSAGE + " desc ";
				cursor = mDatabase.rawQuery(sql, null);
				if (cursor != null) {
					// 游标停留在开头位置之前，所以读第0行，必须用moveToFirst()
					if (cursor.moveToFirst()) {

						do {
							PushMessage message = new PushMessage();
							String id = cursor.getString(cursor
									.getColumnIndex(ID_PUSH_MESSAGE));
							int category = cursor.getInt(cursor
									.getColumnIndex(CATEGORY_PUSH_MESSAGE));
							int subCate = cursor.getInt(cursor
									.getColumnIndex(SUB_CATE_PUSH_MESSAGE));
							String type = cursor.getString(cursor
									.getColumnIndex(TYPE_PUSH_MESSAGE));
							String subid = cursor.getString(cursor
									.getColumnIndex(SUBID_PUSH_MESSAGE));
							int operation = cursor.getInt(cursor
									.getColumnIndex(OPERATION_PUSH_MESSAGE));
							String time = cursor.getString(cursor
									.getColumnIndex(TIME_PUSH_MESSAGE));
							String desc = cursor.getString(cursor
									.getColumnIndex(DESC_PUSH_MESSAGE));
							String summary = cursor.getString(cursor
									.getColumnIndex(SUMMARY_PUSH_MESSAGE));
							int readed = cursor.getInt(cursor
									.getColumnIndex(IS_READ_PUSH_MESSAGE));

							message.setId(id);
							message.setTag(category);
							message.setCate(subCate);
							message.setType(type);
							message.setSubid(subid);
							message.setOperation(operation);
							message.setTime(time);
							message.setDesc(desc);
							message.setSummary(summary);

							// Any nonzero stored value counts as read.
							if (readed == 0)
								message.setRead(false);
							else
								message.setRead(true);

							messages.add(message);

						} while (cursor.moveToNext());
					}
				}
			} catch (Exception exception) {
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// An exception stops the loop silently, so the list may hold only the rows read before
			// the failure.
			return messages;
		}
	}

	/**
	 * 使所有的消息变成已读状态
	 * @return
	 */
	public int readAllMessages() {
		// Stays -1 when there is no database or the update throws. Otherwise it holds the count of
		// rows switched from 0 to 1.
		int ret = -1;
		if (mDatabase == null)
			return ret;
		synchronized (mPushMessageLock) {
			try {
				ContentValues cv = new ContentValues();
				// Rows whose is_read is NULL do not match "= 0" and stay as they are.
				String where = "is_read = 0";
				cv.put(IS_READ_PUSH_MESSAGE, 1);
				ret = mDatabase.update(mTableNames[TABLE_PUSH_MESSAGE], cv,
						where, null);
			} catch (Exception es) {
			}
			return ret;
		}
	}
}
