/*
 * Process-wide singleton that fans out int events to registered listeners. sendMessage posts the
 * fan-out to the main looper, so listeners always run on the main thread and only after the
 * sender's current call returns. The copy-on-write list lets a listener add or remove itself
 * during a dispatch without breaking the loop.
 */
package com.fenvabex.libpromo.receiver;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.libpromo.IPromoteMessageListener;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内推广消息分发，回调在主线程。<br>
 * 事件：1000 插屏展示，1001 插屏点击，1002 插屏关闭，
 * 2000 更多游戏页面进入，2002 更多游戏页面退出，2003 更多游戏“新”标记清除（data为MoreGameAppData）
 */
public final class LocalBroadcastReceiverManager {

    private static final LocalBroadcastReceiverManager INSTANCE = new LocalBroadcastReceiverManager();

    /**
     * Iteration runs over a snapshot, so a listener removed mid-dispatch still receives the
     * current event.
     */
    private final List<IPromoteMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static LocalBroadcastReceiverManager getInstance() {
        return INSTANCE;
    }

    public void addPromoteMessageListener(IPromoteMessageListener listener) {
        // Duplicate adds are ignored, so one listener receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePromoteMessageListener(IPromoteMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final int event, final Serializable data) {
        // The listener list is read when the posted task runs, not when sendMessage is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IPromoteMessageListener listener : listeners) {
                listener.onReceived(event, data);
            }
        });
    }
}
