/*
 * Keeps one lazily created SecurePreferences store in the static prefs field and reads and writes
 * string settings through it by key. Every method first builds the store from the given Context,
 * AppConst.init_key and FILE_NAME if it is still null, so whichever method runs first decides the
 * Context used. The typed getters differ only in the fallback they return when a key is absent.
 * The key constants name the entries callers pass in.
 */
package cn.com.cylalix.bleswiping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;

/**
 * SharePreferences Tools Generic
 */
public final class SharedPreferencesTools {
    /**
     * Shared by all methods. It is created on first use and then reused, so later Context
     * arguments are ignored.
     */
    private static SecurePreferences prefs;

    /**
     * File name passed to SecurePreferences. Changing it points the store at a different file, so
     * earlier values would no longer be found.
     */
    private static final String FILE_NAME = "prefs";
    private static final String TAG = SharedPreferencesTools.class.getSimpleName();

    public static final String SLEEPIN_DAY = "sleepInDay";
    public static final String SLEEPIN_TIME = "sleepInTime";
    public static final String SLEEPIN_GRADA = "sleepInGrada";

    public static final String WKUP_DAY = "wkUpDay";
    public static final String WKUP_TIME = "wkUpTime";
    public static final String WKUP_GRADA = "wkUpGrada";

    /**
     * get SharedPreferences Value
     * 
     * @param mContext
     * @param mKey
     * @return
     */
    public static String getPreferenceValue(Context mContext, String mKey) {
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        // An absent key returns an empty string rather than null.
        return prefs.getString(mKey, "");
    }
    
    public static String getSleepDayPrefValue(Context mContext, String mKey){
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        // Falls back to a fixed day label when nothing is saved under the key. getWKDayPrefValue
        // uses a different label.
        return prefs.getString(mKey, "昨天");
    }
    
    public static String getWKDayPrefValue(Context mContext, String mKey){
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        return prefs.getString(mKey, "今天");
    }
    
    public static String getSleepTimePrefValue(Context mContext, String mKey){
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        // Time defaults are HH:mm strings: 22:00 here and 08:00 for wake-up.
        return prefs.getString(mKey, "22:00");
    }
    
    public static String getWKTimePrefValue(Context mContext, String mKey){
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        return prefs.getString(mKey, "08:00");
    }
    
    public static String getSleepGradaPrefValue(Context mContext, String mKey){
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        // Grade values are stored and returned as strings, with defaults 88 for sleep and 128 for
        // wake-up. Callers must convert them to numbers.
        return prefs.getString(mKey, "88");
    }
    
    public static String getWKGradaPrefValue(Context mContext, String mKey){
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        return prefs.getString(mKey, "128");
    }

    /**
     * set SharedPreferences Value
     * 
     * @param mContext
     * @param mKey
     * @param mValue
     */

    public static void setPreferenceValue(Context mContext, String mKey, String mValue) {
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mKey, mValue);
        // commit writes synchronously, so a getter called right after this sees the new value.
        editor.commit();
    }

    /**
     * clean saved shared preferences
     * 
     * @param mContext
     */
    public static void cleanPrefs(Context mContext) {
        if (prefs == null) {
            prefs = new SecurePreferences(mContext, AppConst.init_key, FILE_NAME);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // Removes every key in the store, including device and sign-in entries, not only the sleep
        // settings.
        editor.commit();
    }

    public static final String KEY_DEVICE_CARDID = "_cardId";
    public static final String KEY_DEVICE_APPNO = "_appno";
    public static final String KEY_DEVICE_SEID = "_seId";
    public static final String KEY_DEVICE_BALANCE = "_balance";
    
    public static final String KEY_SIGNIN_DATE = "signIn_date";
    
    public static final String KEY_SLEEP_DATA = "sleepData";
}
