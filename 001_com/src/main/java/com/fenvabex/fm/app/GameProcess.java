/*
 * Reports whether the code runs in the app's main process and offers an app-exit call. The process
 * name comes from the platform API on Android 9 and later, and otherwise from matching this pid in
 * the running-process list.
 */
package com.fenvabex.fm.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.fenvabex.fm.utils.ActivityHelper;

/**
 * 管理游戏进程
 */
public class GameProcess {

    /**
     * 当前的main进程可以退出游戏
     */
    public static void killMyself() {
        // Delegates entirely to ActivityHelper's exitApp.
        ActivityHelper.getInstance().exitApp();
    }

    public static String getProcessName(Context context){
        //android 9及以上直接获取进程名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName is static and available from API 28.
            return Application.getProcessName();
        }
        //android版本小于9的ROM栈获取进程名
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid)
                    return appProcess.processName;
            }
        }
        // Returned when the pid is not found. currentProcessIsMainProcess then returns false.
        return "unknown";
    }

    /**
     * @return 当前的进程为游戏进程
     */
    public static boolean currentProcessIsMainProcess(Context context) {
        // The main process is named exactly after the package, so a secondary process named with a
        // ":" suffix returns false.
        return context.getPackageName().equals(getProcessName(context));
    }
}
