package com.huawei.luckymoney.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.luckymoney.callback.UIUpdateCallback;

import java.io.UnsupportedEncodingException;

/**
 * This is a util for the user setting, use the shared preference.
 */
public class UserSettings {
    private static final String TAG = "UserSettings";
    private static UserSettings sUserSettings = null;
    private final SharedPreferences mSharedPreferences;
    private final Object mLock = new Object();
    private UIUpdateCallback mUIUpdateCallback;

    private UserSettings(Context context) {
        // The first context passed to getInstance decides which preferences are used; later
        // contexts are ignored.
        mSharedPreferences = context.getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
        mUIUpdateCallback = null;
    }

    /**
     * Get the instance of user setting, use this to get the user setting. this will init the
     * sharedpreference
     *
     * @param context the app context
     * @return the instance of user setting
     */
    public static synchronized UserSettings getInstance(Context context) {
        if (sUserSettings == null) {
            sUserSettings = new UserSettings(context);
        }
        return sUserSettings;
    }

    /**
     * URL-safe Base64 without padding or wrapping turns any source name into a single-line key
     * part of letters, digits, '-' and '_'. Example: "ab" encodes to "YWI". Null or empty names
     * all map to "", so they share one key.
     */
    private String base64EncodeFrom(String from) {
        if (TextUtils.isEmpty(from)) {
            return "";
        }
        String fromHash = "";
        try {
            fromHash = Base64.encodeToString(from.getBytes("UTF-8"), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
            LogHelper.error(TAG, "error");
        }
        return fromHash;
    }

    /**
     * Get the count of red packet which received from the source
     *
     * @param from The full name of the source
     * @return red packet count
     */
    public int getLuckyCountFrom(String from) {
        // Defaults to 0 for a source never stored.
        return mSharedPreferences.getInt("lucky_count_from_" + base64EncodeFrom(from), 0);
    }

    /**
     * Get the source name of most red packet which received from.
     *
     * @return source name (Information about group chat is also included, it is a full name)
     */
    public String getLuckyMaxSource() {
        return mSharedPreferences.getString("lucky_max_source", "");
    }

    /**
     * Get the warning lucky money count.
     *
     * @return the warning lucky money count
     */
    public long getWarningLuckyMoneyCount() {
        return mSharedPreferences.getLong("warning_lucky_money_count", 0L);
    }

    /**
     * Set the count of red packet which received from the source
     *
     * @param from The full name of the source
     * @return boolean
     */
    public boolean setLuckyCountFrom(String from, int count) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Overwrites the stored count rather than adding to it.
        editor.putInt("lucky_count_from_" + base64EncodeFrom(from), count);
        return editor.commit();
    }

    /**
     * Set the source name of most red packet which received from.
     *
     * @return boolean
     */
    public boolean setLuckyMaxSource(String from) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("lucky_max_source", from);
        return editor.commit();
    }

    /**
     * Set the warning lucky money count.
     *
     * @return boolean
     */
    public boolean setWarningLuckyMoneyCount(long count) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("warning_lucky_money_count", count);
        return editor.commit();
    }

    /**
     * Register the UI update callback
     *
     * @param callback the function point of callback
     */
    public void registerUIupdateCallback(UIUpdateCallback callback) {
        // Guards the callback against a register running while excUIupdateCallback is in progress.
        // onRefreshUI runs while holding this lock, so a slow callback also delays registration.
        synchronized (mLock) {
            // Passing null unregisters; excUIupdateCallback then does nothing.
            mUIUpdateCallback = callback;
        }
    }

    /**
     * Excute the callback to update the UI status
     *
     * @param count the count passed to the callback
     * @param text the text passed to the callback
     */
    public void excUIupdateCallback(long count, String text) {
        synchronized (mLock) {
            if (mUIUpdateCallback != null) {
                mUIUpdateCallback.onRefreshUI(count, text);
            }
        }
    }
}
