package com.dradalor.lutronhome.communication.helper;

import android.content.Context;

import com.dradalor.lutronhome.communication.ProcessorDiscovery;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;

import java.util.List;

/**
 * Runs a processor discovery (see ProcessorDiscovery for the query and replies) on its own
 * thread and reports the result to a listener, off the UI thread.
 */
public class ProcessorDiscoveryHelper {

	/**
	 * Receives the result of a discovery. Both methods are called on the discovery thread,
	 * except onStopDiscovery after stopDiscovery, which comes on the caller's thread.
	 */
	public interface ProcessorDiscoveryListener {
		/**
		 * @param procList every processor found; empty, not null, when none answered
		 */
		void onDiscoveredProcessors(List<ProcessorDiscoveryData> procList);

		/**
		 * The discovery has ended, after its result or after stopDiscovery.
		 */
		void onStopDiscovery();
	}

	/**
	 * How long processors get to answer, in ms; the same time the remote-access system screen
	 * gives ProcessorDiscovery.
	 */
	private static final int DISCOVERY_TIMEOUT = 4000;

	private final Context mContext;
	private ProcessorDiscoveryListener mListener;
	/**
	 * The thread of the discovery whose result is still wanted; null when there is none.
	 */
	private Thread mDiscoveryThread;

	public ProcessorDiscoveryHelper(Context context) {
		mContext = context;
	}

	public void setProcessorDiscoveryListener(ProcessorDiscoveryListener listener) {
		mListener = listener;
	}

	/**
	 * Starts a discovery and returns at once; the listener gets the processors found and then
	 * onStopDiscovery. A discovery still running is superseded and reports nothing.
	 *
	 * @param background true when no one is waiting on screen: the discovery runs at the lowest
	 *                   thread priority
	 */
	public synchronized void discoverSystems(boolean background) {
		// Each call starts a new thread. An older one still runs until its getProcs times out, but
		// finish drops its result.
		Thread thread = new Thread("ProcessorDiscovery") {
			@Override
			public void run() {
				List<ProcessorDiscoveryData> procList = new ProcessorDiscovery(mContext).getProcs(DISCOVERY_TIMEOUT);
				// finish clears the current thread. After stopDiscovery it returns false, so
				// onStopDiscovery is not sent twice.
				if (finish(this) && mListener != null) {
					mListener.onDiscoveredProcessors(procList);
					mListener.onStopDiscovery();
				}
			}
		};
		thread.setPriority(background ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY);
		// Set inside the lock before start, so finish on this thread cannot run before it is
		// current.
		mDiscoveryThread = thread;
		thread.start();
	}

	/**
	 * Drops the result of the running discovery and tells the listener that discovery stopped.
	 */
	public void stopDiscovery() {
		synchronized (this) {
			mDiscoveryThread = null;
		}
		// Called outside the lock, so a slow listener does not hold up finish on the discovery
		// thread.
		if (mListener != null) {
			mListener.onStopDiscovery();
		}
	}

	/**
	 * Ends the given discovery if it is the current one.
	 *
	 * @return whether it was the current one, so its result is still wanted
	 */
	private synchronized boolean finish(Thread thread) {
		// Compared by identity, so a superseded thread never matches the current one.
		if (thread != mDiscoveryThread) {
			return false;
		}
		mDiscoveryThread = null;
		return true;
	}
}
