/*
 * Callback contract for being told that a lifecycle action has changed.
 */
package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.common.eventmanager.LifeCycleEvent;

public interface LifeCycleObservable {
    void notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction action);
}
