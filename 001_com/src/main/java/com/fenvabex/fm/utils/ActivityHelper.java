/*
 * Process-wide singleton for activity chores: spotting a redundant launcher start, switching to
 * immersive full screen, and tracking open activities so exitApp can finish them before killing
 * the process. Activities must call addActivity and removeActivity themselves, since only
 * registered ones get finished.
 */
package com.fenvabex.fm.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * activity常规操作: 无效启动判断, 隐藏导航栏, activity栈, 退出游戏
 */
public final class ActivityHelper {

    private static ActivityHelper sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityHelper getInstance() {
        if (sInstance == null) {
            synchronized (ActivityHelper.class) {
                if (sInstance == null) {
                    sInstance = new ActivityHelper();
                }
            }
        }
        return sInstance;
    }

    private ActivityHelper() {

    }

    /**
     * 从桌面再次启动时(不是任务栈的根), intent无效
     */
    public boolean isInvalidIntent(Activity activity) {
        // A task-root activity is the real first launch and always counts as valid.
        if (!activity.isTaskRoot()) {
            Intent intent = activity.getIntent();
            String action = intent.getAction();
            // True only for a launcher MAIN intent reaching a non-root activity, which means the
            // app was already running and its icon was tapped again.
            return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action);
        }
        return false;
    }

    public void hideNavigation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            // Keeps the flags already set and adds the immersive-sticky set, so swiped-in bars
            // hide again by themselves.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭所有activity, 然后结束进程
     */
    public void exitApp() {
        // Iterates a copy because finishing an activity may lead it to call removeActivity and
        // change the list mid-loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
