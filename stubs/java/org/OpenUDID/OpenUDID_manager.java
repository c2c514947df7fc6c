package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for org.OpenUDID.OpenUDID_manager of the OpenUDID project (one MIT class, not served): a small working
 * replacement that keeps one random id in SharedPreferences, so the id stays the same across restarts.
 */
public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        openUDID = id;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
