/*
 * Lifecycle notification whose sender is a LifeCycleObservable and whose message is one
 * LifeCycleAction. EventManager routes it to subscribers registered for that observable and for a
 * type that LifeCycleEvent is assignable to.
 */
package com.dradalor.lutronhome.common.eventmanager;

import com.dradalor.lutronhome.common.LifeCycleObservable;

public class LifeCycleEvent implements IEvent{
	
	public enum LifeCycleAction{
		CREATE, ATTACH, PAUSE, DESTROY, RESUME
	}
	
	private final LifeCycleAction mLifeCycleAction;
	private final LifeCycleObservable mLifeCycleSender;
	
	public LifeCycleEvent(final LifeCycleObservable sender, final LifeCycleAction message)
	{
		this.mLifeCycleSender = sender;
		this.mLifeCycleAction = message;
	}
	
	@Override
	public Object getSender() {
		return mLifeCycleSender;
	}

	@Override
	public Object getMessage() {
		return mLifeCycleAction;
	}

}
