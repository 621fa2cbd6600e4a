/*
 * Value object for one (event type, sender, subscriber) triple. Equality over all three lets
 * EventManager find and remove a subscription using a freshly built copy.
 */
package com.dradalor.lutronhome.common.eventmanager;

public class EventSubscription {

	private final Class<?> mEventType;
	private final Object mSender;
	private final Subscriber mSubscriber;

	public EventSubscription(final Class<?> eventType, final Object sender,
			final Subscriber subscriber) {
		mEventType = eventType;
		mSender = sender;
		mSubscriber = subscriber;
	}

	public Object getSender() {
		return mSender;
	}

	public Class<?> getEventType() {
		return mEventType;
	}

	public Subscriber getSubscriber() {
		return mSubscriber;
	}

	/**
	 * All three fields must be non-null, because both equals and hashCode dereference them.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this != o) {
			if (o instanceof EventSubscription) {
				final EventSubscription that = (EventSubscription) o;

				if (!mEventType.equals(that.mEventType)) {
					return false;
				}

				if (!mSender.equals(that.mSender)) {
					return false;
				}

				if (!mSubscriber.equals(that.mSubscriber)) {
					return false;
				}

				// Equivalent
				return true;
			}

			// Not equivalent
			return false;
		}

		// Identical
		return true;
	}

	/**
	 * Combines the three hashes with the factor 31. For example, hashes 1, 2 and 3 give
	 * (1*31+2)*31+3 = 1026.
	 */
	@Override
	public int hashCode() {
		int result = mEventType.hashCode();

		result = ((result * 31) + mSender.hashCode());
		result = ((result * 31) + mSubscriber.hashCode());

		return result;
	}
}
