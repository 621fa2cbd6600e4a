/*
 * Callback that EventManager's handlePublish invokes with each matching event.
 */
package com.dradalor.lutronhome.common.eventmanager;

public interface Subscriber {
	void update(IEvent event);
}
