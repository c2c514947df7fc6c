/*
 * Pairs a subscriber with its priority; equality and hashing use only the subscriber.
 */
package com.fenvabex.fm.event;

/**
 * 每个订阅者与其对用的优先级
 */
public class Subscription {

	private ISubscriber subscriber;
	
	private int priority;
	
	public Subscription(ISubscriber subscriber, int priority){
		this.subscriber = subscriber;
		this.priority = priority;
	}
	
	public ISubscriber getSubscriber() {
		return subscriber;
	}

	public int getPriority() {
		return priority;
	}

	@Override
	public boolean equals(Object o) {
		// Priority is ignored here, so entries for the same subscriber with different priorities
		// count as equal.
		return o instanceof Subscription && subscriber.equals(((Subscription) o).subscriber);
	}

	@Override
	public int hashCode() {
		return subscriber.hashCode();
	}
}
