/*
 * Callback that reports whether a service connection succeeded or failed.
 */
package com.fenvabex.libgametest;

public interface ServiceConnectionListener {
  void onConnected();

  void onConnectFailed();

}
