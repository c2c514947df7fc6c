/*
 * Keeps a static list of promo activities so they can be finished one by one or all together.
 * addWindow skips duplicates; removeWindow and removeAllWindow drop entries, finish any activity
 * not already finishing and log in debug mode. The list is an unsynchronized ArrayList, so calls
 * belong on one thread.
 */
package com.fenvabex.libpromo.ui;

import android.app.Activity;
import android.util.Log;

import com.fenvabex.libpromo.PromoteSDK;

import java.util.ArrayList;
import java.util.List;

public final class PromoteWindowRecorder {

  private static List<Activity> activities = new ArrayList<>();

  public static void addWindow(Activity activity) {
    if (!activities.contains(activity)) {
      activities.add(activity);
    }
  }

  public static void removeWindow(Activity activity) {
    activities.remove(activity);
    if (!activity.isFinishing()) {
      activity.finish();
    }
    if (PromoteSDK.isDebug()) {
      Log.d("PromoteAd", "Promote window removed." + activity.getClass().getSimpleName());
    }
  }

  public static void removeAllWindow() {
    Activity activity;
    while (!activities.isEmpty()) {
      activity = activities.remove(0);
      if (!activity.isFinishing()) {
        activity.finish();
      }
      if (PromoteSDK.isDebug()) {
        Log.d("PromoteAd", "Promote window removed." + activity.getClass().getSimpleName());
      }
    }
  }

}
