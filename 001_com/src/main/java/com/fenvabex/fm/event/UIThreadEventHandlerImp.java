/*
 * Delivers events to subscribers on the Android main thread.
 */
package com.fenvabex.fm.event;

import android.os.Handler;
import android.os.Looper;

/**
 * <p>类描述： UI线程的实现</p>
 */
public class UIThreadEventHandlerImp implements IEventHandler {

    private Handler handler;

    public UIThreadEventHandlerImp() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handleEvent(final ISubscriber subscriber,final Object event) {
        // On the main thread the subscriber runs synchronously inside post; from any other thread
        // the call is queued and post returns before delivery.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            subscriber.onReceive(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subscriber.onReceive(event);
                }
            });
        }
    }
}
