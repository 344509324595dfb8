/*
 * Persists objects as JSON strings in the private "objects" SharedPreferences file, using one
 * shared Jackson ObjectMapper set to read and write fields directly. Reads look up the entry by
 * the class's simple name and fall back to a new instance when nothing usable is stored.
 */
package cn.com.cylalix.bleswiping.utils;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores whole objects, one entry per name (the class's simple name), as JSON of all their
 * fields, nested objects included. Storing replaces the whole entry; reading a class that was
 * never stored gives a new instance.
 */
public class SharePreferencesUtil {

	private static final String TAG = "SharePreferencesUtil";
	private static final String FILE_NAME = "objects";
	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// Only fields of any visibility are serialized and getters and setters are ignored, so
		// classes need no bean accessors and computed getters add no properties.
		MAPPER.setVisibility(JsonMethod.GETTER, Visibility.NONE);
		MAPPER.setVisibility(JsonMethod.IS_GETTER, Visibility.NONE);
		MAPPER.setVisibility(JsonMethod.SETTER, Visibility.NONE);
		MAPPER.setVisibility(JsonMethod.FIELD, Visibility.ANY);
		// JSON properties with no matching field are skipped instead of failing the read.
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	private final Context context;

	public SharePreferencesUtil(Context context) {
		this.context = context;
	}

	public Object getSharePreferences(Class<?> c) {
		return getSharePreferences(c, context);
	}

	public void setSharePreferences(Object obj, String name) {
		setSharePreferences(obj, name, context);
	}

	/** Removes the entry stored under name. */
	public void removeSharePreferences(Object obj, String name) {
		getPrefs(context).edit().remove(name).commit();
	}

	public static Object getSharePreferences(Class<?> c, Context context) {
		// The key is the simple name, so two classes with the same simple name in different
		// packages share one entry.
		String json = getPrefs(context).getString(c.getSimpleName(), null);
		try {
			if (json != null) {
				return MAPPER.readValue(json, c);
			}
		} catch (IOException e) {
			// An unreadable entry is logged and then treated like a missing one.
			LogUtil.e(TAG, "unreadable " + c.getSimpleName() + ": " + e.getMessage());
		}
		try {
			// The method never returns null: the fallback is a fresh instance, which needs a
			// no-arg constructor it can call.
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(c.getName() + " needs a public no-arg constructor", e);
		}
	}

	public static void setSharePreferences(Object obj, String name, Context context) {
		try {
			// commit writes synchronously and replaces the whole entry; if serialization fails,
			// the old entry stays as it was.
			getPrefs(context).edit().putString(name, MAPPER.writeValueAsString(obj)).commit();
		} catch (IOException e) {
			LogUtil.e(TAG, "cannot store " + name + ": " + e.getMessage());
		}
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
