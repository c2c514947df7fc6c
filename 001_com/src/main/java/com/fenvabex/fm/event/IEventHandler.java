/*
 * Contract for delivering one posted event to one subscriber.
 */
package com.fenvabex.fm.event;

public interface IEventHandler {
    void handleEvent(ISubscriber subscriber, final Object event);
}
