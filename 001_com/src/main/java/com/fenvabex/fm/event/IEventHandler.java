package com.fenvabex.fm.event;

public interface IEventHandler {
    void handleEvent(ISubscriber subscription, final Object event);
}
