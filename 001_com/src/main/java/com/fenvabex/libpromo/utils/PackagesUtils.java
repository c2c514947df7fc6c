/*
 * Reads the installed game packages on a background thread and caches the list; callers register a
 * Runnable that runs on the main thread once the list is ready. Only one read runs at a time, and
 * listeners added meanwhile join the read in flight. Every listener added when no read is running
 * starts a fresh read, even if a list is already cached.
 */
package com.fenvabex.libpromo.utils;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenvabex.libpromo.PromoteSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装游戏列表：在工作线程中读取，完成后在主线程通知
 */
public final class PackagesUtils {

    private static final List<Runnable> listeners = new ArrayList<>();
    /**
     * volatile so other threads see the list that finishUpdate publishes.
     */
    private static volatile List<String> installedGames;
    private static boolean updating;

    public static boolean isAvailable() {
        return installedGames != null;
    }

    public static List<String> getInstalledGame() {
        // Gives a new empty list until the first read finishes.
        return installedGames == null ? new ArrayList<>() : installedGames;
    }

    /**
     * 已安装游戏列表就绪后在主线程回调，未在读取时开始读取
     */
    public static synchronized void addInstalledGameUpdateFinishListener(Runnable listener) {
        listeners.add(listener);
        // A read is already running; this listener will run when it ends.
        if (updating) {
            return;
        }
        updating = true;
        new Thread(() -> {
            List<String> games = new ArrayList<>();
            for (ApplicationInfo info : PromoteSDK.getContext().getPackageManager().getInstalledApplications(0)) {
                // An app counts as a game if it has FLAG_IS_GAME, or, on Android O and later, if
                // its category is CATEGORY_GAME.
                if ((info.flags & ApplicationInfo.FLAG_IS_GAME) != 0 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && info.category == ApplicationInfo.CATEGORY_GAME)) {
                    games.add(info.packageName);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> finishUpdate(games));
        }).start();
    }

    private static void finishUpdate(List<String> games) {
        List<Runnable> finished;
        synchronized (PackagesUtils.class) {
            installedGames = games;
            updating = false;
            // Listeners are copied and cleared under the lock but run outside it, so a listener
            // that registers again is queued for a new read rather than run in this batch.
            finished = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : finished) {
            listener.run();
        }
    }
}
