/*
 * Routes messages to subscribers grouped by string tag through one lazily created shared instance.
 * register inserts a subscriber into its tag's list by descending priority, and unRegister removes
 * it from every tag. post looks up the list for a tag and passes the message to each subscriber
 * through an IEventHandler that delivers on the Android main thread. The map and its lists are
 * changed only under the instance lock, while post iterates a list without holding it.
 */
package com.fenvabex.fm.event;

import android.util.Log;

import com.fenvabex.utils.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	private static final String POST_DEFAULT_TAG = "default_tag";

	/**
	 * 存储订阅者的集合，key为订阅的，值为一个集合，该集合保存订阅该事件的订阅者
	 */
	private Map<String, CopyOnWriteArrayList<Subscription>> mSubscribers = new ConcurrentHashMap<String, CopyOnWriteArrayList<Subscription>>();

	/**
	 * 将需要分发事件的类型集合
	 */
	private ThreadLocal<Queue<String>> mLocalTags = new ThreadLocal<Queue<String>>() {
		@Override
		protected Queue<String> initialValue() {
			return new ConcurrentLinkedQueue<String>();
		}
	};

	private static volatile EventBus sDefaultEventBus;

	private IEventHandler eventHandler;

	private EventBus() {
		eventHandler = new UIThreadEventHandlerImp();
	}

	/**
	 * Retrieves the default {@link EventBus} instance.
	 */
	public static EventBus getDefault() {
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// threads that skip the lock.
		if (sDefaultEventBus == null) {
			synchronized (EventBus.class) {
				if (sDefaultEventBus == null) {
					sDefaultEventBus = new EventBus();
				}
			}
		}
		return sDefaultEventBus;
	}

	/**
	 * 提交事件给EventBus，用默认的TAG标记
	 */
	public void post(Object msg) {
		post(msg, POST_DEFAULT_TAG);
	}

	/**
	 * 提交事件给EventBus,用指定的TAG标记
	 */
	public void post(Object msg, String tag) {
		/**
		 * 将需要处理的事件类型放到队列中，然后循环出队，去订阅该事件的订阅者列表中取出订阅者（集合），然后处理
		 */
		mLocalTags.get().offer(tag);

		Queue<String> tags = mLocalTags.get();
		while (!tags.isEmpty()) {
			List<Subscription> subscriptions;
			synchronized (this) {
				subscriptions = mSubscribers.get(tags.poll());
			}

			if (subscriptions == null || subscriptions.isEmpty()) {
				continue;
			}

			for (Subscription subscription : subscriptions) {
				eventHandler.handleEvent(subscription.getSubscriber(), msg);
			}
		}
	}

	/**
	 * 注册事件，用默认的Tag
	 */
	public void register(ISubscriber subscriber) {
		register(subscriber, POST_DEFAULT_TAG);
	}

	/**
	 * 注册事件，用指定的Tag标记
	 */
	public void register(ISubscriber subscriber, String tag) {
		register(subscriber, tag, 0);
	}

	/**
	 * 订阅的级别ISubscription(含有订阅者和优先级)就是与订阅者相关的信息
	 */
	public void register(ISubscriber subscriber, String tag, int priority) {
		if (subscriber == null) {
			LogUtils.W("register failed, subscriber is null.");
			return;
		}

		synchronized (this) {
			Subscription newSubscription = new Subscription(subscriber, priority);
			CopyOnWriteArrayList<Subscription> list = mSubscribers.get(tag);


			// The duplicate check below relies on Subscription's equals, and a newly created list
			// only enters the map through the put at the end.
			if (list == null) {
				list = new CopyOnWriteArrayList<Subscription>();
				list.add(newSubscription);
			} else if (list.contains(newSubscription)) {
				LogUtils.I("this subscriber is already register.");
			} else {
				int size = list.size();
				int i = 0;
				for(; i <= size; i++) {
					// Inserts before the first entry with a lower priority, so the list stays in
					// descending order and equal priorities keep registration order: with
					// priorities 5,3,0 a new 3 fails at i=0 and i=1 and goes in at i=2, giving
					// 5,3,3,0.
					if (i == size || priority > list.get(i).getPriority()) {
						list.add(i, newSubscription);
						break;
					}
				}
			}
			
			mSubscribers.put(tag, list);
		}
	}

	/**
	 * 解除绑定，如果传入null则不予处理
	 */
	public void unRegister(ISubscriber subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (this) {
		    	for (Iterator<CopyOnWriteArrayList<Subscription>> iterator = mSubscribers.values().iterator();iterator.hasNext();) {
		    		CopyOnWriteArrayList<Subscription> subscriptions = iterator.next();
	              
		    		if(subscriptions != null) {
			            // Removing while iterating is allowed because the for-each walks a
			            // snapshot of the copy-on-write list.
			            for (Subscription subscription : subscriptions) {
			                if (subscriber.equals(subscription.getSubscriber())) {
	                            subscriptions.remove(subscription);
	                            
	                            Log.d("", "### remove subscriber "+subscriber.getClass().getName());
			                }
			            }
		            }
		    		
		    		if(subscriptions == null || subscriptions.size() == 0) {
		    			// Tags left with no subscribers are dropped from the map, so post then
		    			// finds null for them and skips them.
		    			iterator.remove();
		    		}
		        }
		}
	}

}
