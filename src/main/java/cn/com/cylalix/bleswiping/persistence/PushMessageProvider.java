package cn.com.cylalix.bleswiping.persistence;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The pushed messages at PushMessages.CONTENT_URI, kept in MohurdDatabase's t_push_message
 * table: JPushReceiver inserts a message and deletes the older unread ones of its kind.
 */
public class PushMessageProvider extends ContentProvider {

	private static final int PUSH_MESSAGES = 1;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(PushMessages.CONTENT_URI.getAuthority(), "pushmsg", PUSH_MESSAGES);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The message table; MohurdDatabase opens it on first use. */
	private SQLiteDatabase getDatabase(Uri uri) {
		if (MATCHER.match(uri) != PUSH_MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		MohurdDatabase.getInstance(getContext());
		return MohurdDatabase.getmDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return getDatabase(uri).query(MohurdDatabase.mTableNames[MohurdDatabase.TABLE_PUSH_MESSAGE],
				projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + PushMessages.CONTENT_URI.getAuthority();
	}

	/** Returns the row's URI, or null when the row was refused (e.g. a message id stored before). */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long row = getDatabase(uri).insert(
				MohurdDatabase.mTableNames[MohurdDatabase.TABLE_PUSH_MESSAGE], null, values);
		return row < 0 ? null : ContentUris.withAppendedId(uri, row);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getDatabase(uri).delete(
				MohurdDatabase.mTableNames[MohurdDatabase.TABLE_PUSH_MESSAGE], selection,
				selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDatabase(uri).update(
				MohurdDatabase.mTableNames[MohurdDatabase.TABLE_PUSH_MESSAGE], values, selection,
				selectionArgs);
	}
}
