/*
 * Events carry a sender, which EventManager matches, and a message payload.
 */
package com.dradalor.lutronhome.common.eventmanager;

public interface IEvent {
	Object getSender();
	
	Object getMessage();
}
