/*
 * Receiver for in-process promo events, each an int code plus a serializable payload.
 */
package com.fenvabex.libpromo;

import java.io.Serializable;

/**
 * 进程内推广消息，见{@link com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager}
 */
public interface IPromoteMessageListener {

    void onReceived(int event, Serializable data);
}
