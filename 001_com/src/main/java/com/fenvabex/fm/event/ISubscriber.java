/*
 * Callback contract: a subscriber handles each message, which may be any object.
 */
package com.fenvabex.fm.event;

public interface ISubscriber {

	/**
	 * 当接收到消息的时候做相应的操作处理
	 */
	void onReceive(Object msg);
}
