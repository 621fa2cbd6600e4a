/*
 * Routes events from senders to subscribers through one shared instance returned by getInstance.
 * subscribe and unsubscribe add or remove a (type, sender, subscriber) triple in a copy-on-write
 * set. publish walks that set and posts each match to publishHandler, whose handleMsg calls
 * handlePublish, which calls the subscriber's update. Delivery therefore happens later through the
 * handler, not inside publish.
 */
package com.dradalor.lutronhome.common.eventmanager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dradalor.lutronhome.common.DradalorHandler;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventManager {

	/**
	 * Held strongly until unsubscribe() removes it, so a subscription the set no longer holds is
	 * simply not delivered to.
	 */
	private final Set<EventSubscription> mSubscriptions = new CopyOnWriteArraySet<EventSubscription>();
	@SuppressLint("HandlerLeak")
	private final Handler publishHandler = new DradalorHandler<EventManager>(this) {
		@Override
		public void handleMsg(Message msg) {
			handlePublish((Object[]) msg.obj);
		}
	};

	public static EventManager getInstance() {
		return EventManagerSingletonHolder.instance;
	}

	public synchronized void subscribe(final Class<?> eventType,
			final Object sender, final Subscriber subscriber) {

		final EventSubscription eventSubscription = new EventSubscription(
				eventType, sender, subscriber);
		if (!mSubscriptions.contains(eventSubscription)) {
			mSubscriptions.add(eventSubscription);
		}
	}

	public synchronized void unsubscribe(final Class<?> eventType,
			final Object sender, final Subscriber subscriber) {
		final EventSubscription eventSubscription = new EventSubscription(
				eventType, sender, subscriber);
		mSubscriptions.remove(eventSubscription);
	}

	public void publish(final IEvent event) {
		// The copy-on-write set is iterated as a snapshot, so concurrent subscribe or unsubscribe
		// calls do not disturb the loop. A message already posted is still delivered even if its
		// subscription is removed before it is handled.
		for (EventSubscription eventSubscription : mSubscriptions) {
			// The sender must be equal, with the hash compared first. The subscribed type may be a
			// supertype, so a subscription for IEvent matches a LifeCycleEvent.
			if (eventSubscription.getSender().hashCode() == event.getSender()
					.hashCode()
					&& eventSubscription.getSender().equals(event.getSender())
					&& eventSubscription.getEventType().isAssignableFrom(
							event.getClass())) {
				Message m = Message.obtain();
				m.obj = new Object[] { eventSubscription, event };
				publishHandler.sendMessage(m);
			}
		}
	}

	private void handlePublish(Object[] args) {
		if (args.length == 2) {
			final EventSubscription eventSubscription = (EventSubscription) args[0];
			final IEvent event = (IEvent) args[1];
			eventSubscription.getSubscriber().update(event);
		}
	}

	private static class EventManagerSingletonHolder {
		private static final EventManager instance = new EventManager();
	}
}
