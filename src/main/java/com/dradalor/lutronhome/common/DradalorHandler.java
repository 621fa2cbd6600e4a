/*
 * Base Handler that keeps its target only through a weak reference and drops messages once that
 * target has been collected; subclasses handle messages in handleMsg and reach the target through
 * getTarget.
 */
package com.dradalor.lutronhome.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class DradalorHandler<E> extends Handler {
    private final WeakReference<E> mTarget;

    public DradalorHandler(E target) {
        mTarget = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        if (getTarget() != null) {
            handleMsg(msg);
        }
    }

    protected E getTarget() {
        return mTarget.get();
    }

    public abstract void handleMsg(Message msg);
}
