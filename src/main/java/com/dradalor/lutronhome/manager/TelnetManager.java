/*
 * Keeps one shared telnet session to a processor and routes what it receives to typed listener
 * sets, through a lazily created singleton. attemptConnection asks BestConnectionFactory for a
 * connected Telnet client and timeout, and that client calls back into telnetDataReceived,
 * onTelnetConnected, onBadLogin and onTelnetDisconnected. Received text is rejoined into whole
 * lines, optionally appended to mBuffer, and handed to the parsing strategy, which notifies each
 * listener set. Request/reply operations (timestamp query, tweak, build, HVAC query) switch
 * mBufferState to saveInput, send a command, then poll mBuffer every POLL_DELAY ms on the calling
 * thread until a known reply or a timeout, and clear the buffer afterwards. Both strategy fields
 * are assigned only in attemptConnection, so parsing and polling depend on a connection attempt
 * having run.
 */
package com.dradalor.lutronhome.manager;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.Logger;
import com.dradalor.lutronhome.common.DradalorWeakSet;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TelnetConnectionType;
import com.dradalor.lutronhome.communication.Telnet;
import com.dradalor.lutronhome.communication.exceptions.LocalAccessFailedNoSystemFoundException;
import com.dradalor.lutronhome.communication.exceptions.LocalAccessFailedNoWiFiException;
import com.dradalor.lutronhome.communication.exceptions.LocalAndRemoteConnectionFailedException;
import com.dradalor.lutronhome.communication.exceptions.RemoteConnectionUnsuccessful;
import com.dradalor.lutronhome.listener.GreenModeReceiver;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.SecurityUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemNaturalTimerReceiver;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.listener.VacationUpdateReceiver;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.strategy.InterimXmlUpdateStrategy;
import com.dradalor.lutronhome.manager.strategy.TelnetParsingStrategy;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class TelnetManager implements TelnetDataReceiver
{
	// Members
	private int mTimeout = 4000;
	private static final String TELNET_LOG_FILE_BASE_NAME = "Telnet";
	private InterimXmlUpdateStrategy mXmlUpdateStrategy;
	private TelnetParsingStrategy mTelnetParsingStrategy;
	private boolean mBadLogin;
    /**
     * Same three-slot array passed to every connection attempt and later to
     * SystemManager.setEditPermissions on connect; this class never writes its slots itself.
     */
    private final EditPermissionType[] mPcapStatus = new EditPermissionType[] {EditPermissionType.None, EditPermissionType.None, EditPermissionType.None};
	/**
	 * Whole buffer text captured when a build reply contained ~BUILD,OK; null until the first such
	 * reply.
	 */
	private String mLastBuildSuccess;
	/**
	 * Cleared while a timestamp query is in flight so its replies are not parsed for XML
	 * monitoring notices.
	 */
	private boolean mNotifyMonitoringListeners = true;
	/**
	 * Trailing partial line held back from a truncated chunk and prepended to the next chunk.
	 */
	private String mIncompleteDataFromTelnet = "";

	/**
	 * Milliseconds slept between buffer checks in every polling loop; timers advance by this
	 * amount only.
	 */
	private static final int POLL_DELAY = 100;

	/**
	 * Only disconnected (for isConnected) and connected (for the retry in onTelnetDisconnected)
	 * are tested; connecting and disconnecting just keep the state out of those two.
	 */
	private enum ConnectionStates
	{
		disconnected, connecting, connected, disconnecting
	}

	/**
	 * saveInput makes telnetDataReceived append to mBuffer; dropInput leaves mBuffer untouched.
	 */
	private enum BufferStates
	{
		dropInput, saveInput
	}

	private ConnectionStates mConnectionState;
	private BufferStates mBufferState;
	/**
	 * Reply text gathered for the polling methods; each clears it and returns to dropInput when it
	 * finishes.
	 */
	private String mBuffer;

	/**
	 * Initial client, registered with this manager in the constructor; attemptConnection replaces
	 * it with the factory's instance.
	 */
	private Telnet mTelnetClient = new Telnet();;
	
	/**
	 * Holder class: the JVM initialises it, and so builds the single instance, on the first
	 * getInstance call.
	 */
	private static class TelnetManagerSingletonHolder
	{
	    private final static TelnetManager instance = new TelnetManager();
	}

	/**
	 * One listener set per update type, each a DradalorWeakSet built in the constructor and passed
	 * whole to the parsing strategy.
	 */
	private final Set<LEDUpdateReceiver> mLEDListeners;
	private final Set<ZoneUpdateReceiver> mZoneListeners;
	private final Set<HVACUpdateReceiver> mHVACListeners;
	private final Set<TimeclockUpdateReceiver> mTimeClockModeListeners;
	private final Set<SystemNaturalTimerReceiver> mSystemTimeListeners;
	private final Set<GreenModeReceiver> mGreenModeListeners;
	private final Set<VacationUpdateReceiver> mVacationModeListeners;
	private final Set<SecurityUpdateReceiver> mSecurityModeListeners;
	private final Set<TelnetDisconnectReceiver> mTelnetDisconnectListeners;
	private final Set<SystemInfoUpdateReceiver> mSystemInfoListeners;
	private final Set<XMLMonitoringNoticeReceiver> mXMLMonitoringListeners;
	private final Set<SystemEventLogReceiver> mSystemEventLogListeners;

	private final Logger mLogger;
	
	/**
	 * True only when a client exists, reports itself remote, and RemoteAccessManager reports its
	 * bridge connected.
	 */
	public boolean isRemoteConnection()
	{
		return mTelnetClient != null && mTelnetClient.isRemoteConnection() && RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected();
	}
	
	public static TelnetManager getInstance()
	{
		return TelnetManagerSingletonHolder.instance;
	}
	
	/**
	 * Registers itself with the default client so callbacks reach this manager even before the
	 * first connection attempt, then starts the logger used by every debugLog call.
	 */
	private TelnetManager()
	{
		mTelnetClient.addTelnetDataReceiver(this);
		mConnectionState = ConnectionStates.disconnected;
		mBufferState = BufferStates.dropInput;
		mBuffer = "";
		mLEDListeners = new DradalorWeakSet<LEDUpdateReceiver>();
		mZoneListeners = new DradalorWeakSet<ZoneUpdateReceiver>();
		mHVACListeners = new DradalorWeakSet<HVACUpdateReceiver>();
		mTimeClockModeListeners = new DradalorWeakSet<TimeclockUpdateReceiver>();
		mSystemTimeListeners = new DradalorWeakSet<SystemNaturalTimerReceiver>();
		mGreenModeListeners = new DradalorWeakSet<GreenModeReceiver>();
		mVacationModeListeners = new DradalorWeakSet<VacationUpdateReceiver>();
		mSecurityModeListeners = new DradalorWeakSet<SecurityUpdateReceiver>();
		mTelnetDisconnectListeners = new DradalorWeakSet<TelnetDisconnectReceiver>();
		mSystemInfoListeners = new DradalorWeakSet<SystemInfoUpdateReceiver>();
		mXMLMonitoringListeners = new DradalorWeakSet<XMLMonitoringNoticeReceiver>();
		mSystemEventLogListeners = new DradalorWeakSet<SystemEventLogReceiver>();
        mLogger = new Logger("/lutronlogs/", TELNET_LOG_FILE_BASE_NAME);
        mLogger.startLogging("TelnetManager");
	}

	/**
	 * Empties all twelve listener sets, including the disconnect set, so a later disconnect takes
	 * the no-listener branch of onTelnetDisconnected.
	 */
	public void clearAllListeners()
	{
		mLEDListeners.clear();
		mZoneListeners.clear();
		mHVACListeners.clear();
		mTelnetDisconnectListeners.clear();
		mTimeClockModeListeners.clear();
		mSystemTimeListeners.clear();
		mGreenModeListeners.clear();
		mVacationModeListeners.clear();
		mSecurityModeListeners.clear();
		mSystemInfoListeners.clear();
		mXMLMonitoringListeners.clear();
		mSystemEventLogListeners.clear();
	}

	/*************************************************************************************************************
	 *  Connection
	 ************************************************************************************************************/

	public boolean reconnectTelnet() throws LocalAccessFailedNoWiFiException, LocalAccessFailedNoSystemFoundException, RemoteConnectionUnsuccessful, LocalAndRemoteConnectionFailedException
	{
		// Returns false when no default system is loaded (the exception is swallowed and system
		// stays null), true for a demo system without opening a socket, and otherwise whatever
		// attemptConnection returns over any connection type.
		boolean reconnected = false;
		debugLog("reconnectTelnet");
		ProcessorSystem system = null;
		
		try
		{
            system = SystemManager.getInstance().getDefaultSystem();
		}
		catch(SystemNotLoadedException snle)
		{
		}

		// Runs before the system checks, so the current socket is closed even when no reconnect
		// follows; it also moves the state to disconnecting.
		disconnectFromSocket();
		if(system == null)
		{
			debugLog("reconnectTelnet system null!");
		}
		else if(SystemManager.getInstance().isDemoSystem(system))
		{
			mBadLogin = false;
			reconnected = true;
		}
		else
		{
            reconnected = attemptConnection(system, mPcapStatus, TelnetConnectionType.All);
		}
		return reconnected;
	}

    /**
     * Sets the state to connecting, loads both strategies, lets the factory pick and open a
     * client, then adopts that client and its timeout. The state becomes connected only through
     * onTelnetConnected.
     */
    private boolean attemptConnection(final ProcessorSystem system, final EditPermissionType[] pcapStatus, final TelnetConnectionType connectionType) throws LocalAccessFailedNoSystemFoundException, LocalAccessFailedNoWiFiException, RemoteConnectionUnsuccessful
	{
		boolean isConnected = false;
		
		debugLog(system, "attemptConnection");
		
		if( system == null )
		{
			throw new LocalAccessFailedNoSystemFoundException();
		}

		// The factory receives this manager as data receiver, so the client it builds reports back
		// here.
		BestConnectionFactory bestConnection = new BestConnectionFactory(system, pcapStatus, connectionType);
		bestConnection.setTelnetDataReceiver(this);

		mConnectionState = ConnectionStates.connecting;
		mBadLogin = false;
		// Strategies are fetched on every attempt; telnetDataReceived and the polling methods use
		// whatever was stored by the latest one.
		mXmlUpdateStrategy = (InterimXmlUpdateStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.XML_UPDATE);
		mTelnetParsingStrategy = (TelnetParsingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TELNET_PARSING);
		
		bestConnection.initConnection();
		
		mTelnetClient = bestConnection.getBestConnectionInstance();
		// Overwrites the default 4000 ms used by the timestamp polling loops.
		mTimeout = bestConnection.getTimeOutValue();

		if (mTelnetClient != null && mTelnetClient.isConnected())
		{
			isConnected = true;
		}
		
		// On failure a remote-access system throws RemoteConnectionUnsuccessful and a local system
		// with WiFi off throws the no-WiFi exception; a local system with WiFi on returns false.
		if (!isConnected)
		{
			if (system.isRemoteAccessSystem())
			{
				throw new RemoteConnectionUnsuccessful();
			}
			else if( !GeneralHelper.isWifiEnabled() )
			{
				throw new LocalAccessFailedNoWiFiException();
			}
		}
		return isConnected;
	}

	/*************************************************************************************************************
	 *  TelnetDataReceiver implementation 
	 ************************************************************************************************************/

	@Override
	public void telnetDataReceived(String msg)
	{
		mLogger.logMessage(Logger.logMessageType.received, msg);
		if (mTelnetParsingStrategy.isBufferTruncated(msg))
		{
			// The held tail is joined first. A truncated chunk with no newline at all is then
			// passed on at once rather than held.
			msg = mIncompleteDataFromTelnet + msg;
			mIncompleteDataFromTelnet = "";
			// Example, if the newline string is \r\n: held "" and chunk "~LED,1\r\n~ZO" give
			// lastNewline 6 and index 8, so "~ZO" is held and "~LED,1" passes on. When the last
			// newline ends the text, index equals the length and nothing is held or cut.
			int lastNewline = msg.lastIndexOf(mTelnetParsingStrategy.getNewLineString());
			
			if (lastNewline != -1)
			{
				int index = lastNewline + mTelnetParsingStrategy.getNewLineString().length();
				if (index >= 0 && index < msg.length())
				{
					mIncompleteDataFromTelnet = msg.substring(index);
					msg = msg.substring(0, lastNewline);
				}
			}
		}
		else
		{
			// Untruncated chunks pass on in full, with any held tail joined in front.
			msg = mIncompleteDataFromTelnet + msg;
			mIncompleteDataFromTelnet = "";
		}

		// Appending happens after reassembly, so polling loops see whole lines plus a possible
		// trailing partial one.
		if( mBufferState == BufferStates.saveInput )
		{
			mBuffer = mBuffer + msg;
		}

		// Event log listeners get the raw reassembled text before any parsing step.
		if(!mSystemEventLogListeners.isEmpty())
		{
			for( SystemEventLogReceiver eventLogReceiver : mSystemEventLogListeners)
			{
				eventLogReceiver.systemEventLogReceived(msg);
			}
		}
		
		// Each parse call gets the same text and one listener set; listeners are notified in the
		// order of these calls.
		mTelnetParsingStrategy.parseForLEDUpdates(msg, mLEDListeners);
		mTelnetParsingStrategy.parseForZoneUpdates(msg, mZoneListeners);
		mTelnetParsingStrategy.parseForHVACUpdates(msg, mHVACListeners);
		mTelnetParsingStrategy.parseForSystemNaturalTimeUpdated(msg, mSystemTimeListeners);
		mTelnetParsingStrategy.parseForTimeclockUpdates(msg, mTimeClockModeListeners);
		mTelnetParsingStrategy.parseForGreenModesUpdate(msg, mGreenModeListeners);
		mTelnetParsingStrategy.parseForVacationModeUpdates(msg, mVacationModeListeners);
		mTelnetParsingStrategy.parseForSecurityModeUpdates(msg, mSecurityModeListeners);
		mTelnetParsingStrategy.parseForSystemInfo(msg, mSystemInfoListeners);
		// Skipped while a timestamp query waits for its reply.
		if(mNotifyMonitoringListeners)
		{
			mTelnetParsingStrategy.parseForXMLMonitoring(msg, mXMLMonitoringListeners);
		}
	}

	@Override
	public void onTelnetConnected()
	{
		debugLog("onTelnetConnected");
		// The only place the state becomes connected, which arms the reconnect retry in
		// onTelnetDisconnected.
		mConnectionState = ConnectionStates.connected;
		SystemManager.getInstance().setEditPermissions(mPcapStatus);
	}

	@Override
	public void onBadLogin()
	{
		debugLog("onBadLogin");
		// Read through wasBadLogin; cleared by attemptConnection and by a demo reconnect.
		mBadLogin = true;
	}

	@Override
	public void onTelnetDisconnected()
	{
		// With no disconnect listeners the client is detached and the state set to disconnected,
		// with no retry. With listeners, edit permissions are disabled and one reconnect is tried
		// only if the state was connected; in any other state nothing more happens and listeners
		// are not told.
		debugLog("onTelnetDisconnected");
		
		RemoteAccessManager.getInstance().resetBridgeInfo();
		if (mTelnetDisconnectListeners.size() == 0)
		{
			debugLog("onTelnetDisconnected no listeners");
			if (mTelnetClient != null)
			{
				mTelnetClient.removeTelnetDataReceiver(this);
			}
			mConnectionState = ConnectionStates.disconnected;
		}
		else
		{
			SystemManager.getInstance().setEditPermissionsEnabled(false);
			// disconnectFromSocket sets disconnecting and attemptConnection sets connecting, so a
			// disconnect callback raised during the retry does not start a second retry.
			if (mConnectionState == ConnectionStates.connected)
			{
				mLogger.logMessage(Logger.logMessageType.debug, "Telnet reconnecting");
				try
				{
                    if( !reconnectTelnet() )
					{
						// Listeners are told when reconnect returns false; when it throws,
						// the exception is logged and they are told as well.
						alertListenersThatTelnetDisconnected();
					}
				}
				catch (LocalAccessFailedNoWiFiException e)
				{
					DebugLog.getInstance().logException(e);
					alertListenersThatTelnetDisconnected();
				}
                catch (LocalAccessFailedNoSystemFoundException e)
                {
                	DebugLog.getInstance().logException(e);
                	alertListenersThatTelnetDisconnected();
                }
                catch (RemoteConnectionUnsuccessful  e)
                {
                	DebugLog.getInstance().logException(e);
                	alertListenersThatTelnetDisconnected();
                }
                catch (LocalAndRemoteConnectionFailedException rcnfe)
                {
                    DebugLog.getInstance().logException(rcnfe);
                    alertListenersThatTelnetDisconnected();
                }
			}
		}
	}

	private void alertListenersThatTelnetDisconnected()
	{
		debugLog("alertListenersThatTelnetDisconnected");
		// State is set before notifying so listeners that call isConnected already see false.
		mConnectionState = ConnectionStates.disconnected;
		for (TelnetDisconnectReceiver t : mTelnetDisconnectListeners)
		{
			t.telnetDisconnected();
		}
	}

	/*************************************************************************************************************
	 *  Send Commands
	 ************************************************************************************************************/

	public void sendCommands(String...commands)
	{
		// Only swap to background thread if on UI thread as this call delay UI.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			// AsyncTask runs the commands in argument order on a background thread; this call
			// returns before they are sent.
			SendCommandFromUiTask task = new SendCommandFromUiTask();
			task.execute(commands);
		}
		else
		{
			// Off the main thread commands are sent synchronously, in order, on the caller's
			// thread.
			for (String command : commands)
			{
				sendCommand(command);
			}
		}
	}
	
	private void sendCommand(String command)
	{
		// Nothing is sent with no client or in demo mode; the outcome is only logged, never
		// returned to callers.
		if (mTelnetClient != null && !GUIManager.getInstance().isDemoMode())
		{
			boolean commandSuccess = mTelnetClient.sendCommand(command);
			if (commandSuccess)
			{
				mLogger.logMessage(Logger.logMessageType.sent, command);
			}
			else
			{
				mLogger.logMessage(Logger.logMessageType.debug, "Failed sending: " + command);
			}
		}
	}
	
	/**
	 * Background sender used by sendCommands when called from the main looper.
	 */
	private class SendCommandFromUiTask extends AsyncTask<String, Void, Void>
	{
	    @Override
	    protected Void doInBackground(final String... commands)
	    {
	    	for (String command : commands)
	    	{
	    		sendCommand(command);
	    	}
	        return (null);
	    }
	}
		
	public boolean isConnected()
	{
		debugLog("isConnected");
		// All four must hold; a client reporting port 0 counts as not connected.
		return mTelnetClient != null && mConnectionState != ConnectionStates.disconnected && mTelnetClient.getPortNumber() != 0 && mTelnetClient.isConnected();
	}

	/**********************************************************************************************************************
	 *  XML File Management
	 *********************************************************************************************************************/

	public boolean isInterimXmlUpdateReq(String timestamp)
	{
		// If no connection attempt has set the strategy yet, it makes one and returns that result
		// instead of querying. Otherwise it sends the strategy's timestamp query and polls up to
		// mTimeout ms until the strategy reports done, returning its status.
		boolean status = false;
		debugLog("isInterimXmlUpdateReq called with " + timestamp);
		if( mXmlUpdateStrategy == null )
		{
			try
			{
                status = attemptConnection(SystemManager.getInstance().getDefaultSystem(), mPcapStatus, TelnetConnectionType.All);
			}
			catch (SystemNotLoadedException snle)
			{
				DebugLog.getInstance().logException(snle);
			}
			catch (LocalAccessFailedNoSystemFoundException lafnsfe)
			{
				DebugLog.getInstance().logException(lafnsfe);
			}
			catch (LocalAccessFailedNoWiFiException lafnwifie)
			{
				DebugLog.getInstance().logException(lafnwifie);
			}
			catch (RemoteConnectionUnsuccessful rcue)
			{
				DebugLog.getInstance().logException(rcue);
			}
		}
		else
		{
			mXmlUpdateStrategy.setTimestamp(timestamp);
			// Input is saved before the query is sent so a fast reply is not lost.
			mBufferState = BufferStates.saveInput;
			
			mNotifyMonitoringListeners = false;

			sendCommand(mXmlUpdateStrategy.getDBTimestampQuery());

			for (int timer = 0; timer < mTimeout && !mXmlUpdateStrategy.done(); timer += POLL_DELAY)
			{			
				Log.d("TelnetManTimestamp", mBuffer);
				// The strategy rereads the whole buffer on each pass, about 40 passes at the
				// default 4000 ms.
				mXmlUpdateStrategy.checkForStatus(mBuffer);
				try { Thread.sleep(POLL_DELAY); } catch (InterruptedException ie) { ie.printStackTrace(); }
			}
			// A null timestamp leaves the reply in mBuffer so getSystemXMLTimestamp can format it;
			// that caller clears it afterwards.
			if (timestamp != null)
			{
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
			}
			status = mXmlUpdateStrategy.status();
			debugLog("isInterimXmlUpdateReq finished with status: " + status);
			mNotifyMonitoringListeners = true;
		}
		return status;
	}

	public String getSystemXMLTimestamp()
	{
		// Passes null so isInterimXmlUpdateReq keeps the reply; when that call instead made the
		// first connection attempt, its result alone decides whether mBuffer is formatted.
		debugLog("getSystemXMLTimestamp called");
		String timestamp = null;

		if (isInterimXmlUpdateReq(null))
		{
			timestamp = mXmlUpdateStrategy.formatForTimestamp(mBuffer);
		}
		// Reset runs on every path, undoing the saveInput and monitoring suppression left by the
		// null-timestamp query.
		mBufferState = BufferStates.dropInput;
		mBuffer = "";
		debugLog("getSystemXMLTimestamp finished with timestamp: " + timestamp);
		mNotifyMonitoringListeners = true;
		return timestamp;
	}

	public void updateXMLTimeStamp()
	{
		// Needs mXmlUpdateStrategy from an earlier connection attempt. Polls until the strategy
		// reports it stored the default system's timestamp from mBuffer, or mTimeout ms pass;
		// interrupts are ignored. Demo mode sends and changes nothing.
		debugLog("updateXMLTimeStamp");
		if (!GUIManager.getInstance().isDemoMode())
		{
			mBufferState = BufferStates.saveInput;
			mNotifyMonitoringListeners = false;

			sendCommand(mXmlUpdateStrategy.getDBTimestampQuery());

			for (int timer = 0; timer < mTimeout
					&& !mXmlUpdateStrategy.updateDefaultSystemTimestamp(mBuffer); timer += POLL_DELAY)
			{
				try
				{
					Thread.sleep(POLL_DELAY);
				}
				catch (InterruptedException e)
				{
				}
			}

			mBufferState = BufferStates.dropInput;
			mBuffer = "";
			mNotifyMonitoringListeners = true;
		}
	}

	/**********************************************************************************************************************
	 *  Tweak and Build commands
	 *********************************************************************************************************************/

	public int sendTweakCommandWithSafeCheck(String command, EditObjectType editObjectType)
	{
		// A null editObjectType skips the permission check; a refused command is not sent, logs an
		// edit.error event through GUIHelper, and returns 5.
		int result = 0;
		
		if ( editObjectType == null || SystemManager.getInstance().isTweakableEnabled(editObjectType) )
		{
			result = sendTweakCommand(command);
		}
		else
		{	
			HashMap<String,String> err = new HashMap<String,String>();
			err.put("tweak", "FIXME- Sending Tweak command while tweak disabled or unsupported");
			GUIHelper.logFlurryEvent("edit.error", err);
			result = 5;
		}
		return result;
	}

	private int sendTweakCommand(String command)
	{
		// Sends the command and blocks the calling thread until a tweak or edit OK, an error, or
		// TWEAK_BUILD_TIMEOUT ms of sleeping. The loop condition tests for OK first, so OK wins
		// when both appear in the buffer.
		int result = DradalorConstant.LEVEL_EDITING_TWEAK_OK;

		debugLog("sendTweakCommand");
		// As with builds, demo mode sends nothing and reports success.
		if (GUIManager.getInstance().isDemoMode())
		{
			return result;
		}
		// Saving starts before sending so a reply arriving during sendCommand is kept.
		mBufferState = BufferStates.saveInput;

		sendCommand(command);

		int timer = 0;
		String expectedResponse = "~TWEAK,OK";

		mLogger.logMessage(Logger.logMessageType.debug, "Expecting response of: " + expectedResponse);
		while (!mBuffer.contains(expectedResponse) && !mBuffer.contains("~EDIT,OK"))
		{
			HashMap<String,String> err = new HashMap<String,String>();
			// The ERROR,4 check must come before the generic one, since "~TWEAK,ERROR,4" also
			// contains "~TWEAK,ERROR".
			if (mBuffer.contains("~TWEAK,ERROR,4") || mBuffer.contains("~EDIT,ERROR,4"))
			{
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
				err.put("tweak", "Tweaker locked out error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = DradalorConstant.LEVEL_EDITING_MULTIPLE_TWEAKERS_ERROR;
				break;
			}
			else if (mBuffer.contains("~TWEAK,ERROR") || mBuffer.contains("~EDIT,ERROR"))
			{
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
				err.put("tweak", "Generic tweak error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = DradalorConstant.LEVEL_EDITIING_TWEAK_COMMUNICATION_ERROR;
				break;
			}
			else if (mBuffer.contains("~ERROR"))
			{
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
				err.put("tweak", "Malformed command error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = DradalorConstant.LEVEL_EDITING_TWEAK_MALFORMED;
				break;
			}
			try
			{
				Thread.sleep(POLL_DELAY);
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
			timer += POLL_DELAY;
			
			// Timer counts only sleep time, checked after each sleep; parsing and delivery time is
			// not included.
			if (timer > DradalorConstant.TWEAK_BUILD_TIMEOUT) // Telnet dead
			{
				mLogger.logMessage(Logger.logMessageType.debug, "Tweak timed out after " + timer);
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
				err.put("tweak", "Time out error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = DradalorConstant.LEVEL_EDITIING_TWEAK_TIMEOUT;
				break;
			}
		}
		// Success paths leave the loop without clearing, so the buffer is reset and a "none" event
		// logged here.
		if(result == DradalorConstant.LEVEL_EDITING_TWEAK_OK)
		{
			mBufferState = BufferStates.dropInput;
			mBuffer = "";
			HashMap<String,String> err = new HashMap<String,String>();
			err.put("tweak", "Error none");
			GUIHelper.logFlurryEvent("edit.error", err);
		}

		return result;
	}
	
	public int sendBuildCommandWithSafeCheck(String command, EditObjectType editObjectType)
	{
		int result = 0;

		// Parsed as null || (building enabled && builder supported), so a null type bypasses both
		// checks; refusal returns 5 without sending.
		if ( editObjectType == null || SystemManager.getInstance().isBuildingEnabled(editObjectType) &&
				CompatibilityManager.isBuilderSupported(editObjectType) )
		{
			result = sendBuildCommand(command);
		}
		else
		{
			HashMap<String,String> err = new HashMap<String,String>();
			err.put("tweak", "FIXME- Sending Build command while build disabled or unsupported");
			GUIHelper.logFlurryEvent("edit.error", err);
			result = 5;
		}

		return result;
	
	}

	private int sendBuildCommand(String command)
	{
		// Demo mode returns OK without sending. Otherwise it blocks until ~BUILD,OK, a lock-out, a
		// build error, ~ERROR, or TWEAK_BUILD_TIMEOUT ms of sleeping, which returns 6.
		int result = DradalorConstant.LEVEL_EDITING_TWEAK_OK;

		debugLog("sendBuildCommand");
		if (!GUIManager.getInstance().isDemoMode())
		{
			mBufferState = BufferStates.saveInput;
			sendCommand(command);
			int timer = 0;
			String expectedResponse = "~BUILD,OK";

			mLogger.logMessage(Logger.logMessageType.debug, "Expecting response of: " + expectedResponse);
			while (true)
			{
				HashMap<String,String> err = new HashMap<String,String>();
				if (mBuffer.contains(expectedResponse))
				{
					mBufferState = BufferStates.dropInput;
					// Whole buffer is kept so getLastBuildSuccess can hand back the full OK reply
					// line.
					mLastBuildSuccess = mBuffer;
					mBuffer = "";
					err.put("build", "Error none");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = DradalorConstant.LEVEL_EDITING_TWEAK_OK;
					break;
				}
				else if (mBuffer.contains("~TWEAK,ERROR,4"))
				{
					mBufferState = BufferStates.dropInput;
					mBuffer = "";
					err.put("build", "Tweaker locked out error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = DradalorConstant.LEVEL_EDITING_MULTIPLE_TWEAKERS_ERROR;
					break;
				}
				else if (mBuffer.contains("~BUILD,ERROR"))
				{
					mBufferState = BufferStates.dropInput;
					mBuffer = "";
					err.put("build", "Generic build error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = DradalorConstant.LEVEL_EDITIING_TWEAK_COMMUNICATION_ERROR;
					break;

				}
				else if (mBuffer.contains("~ERROR"))
				{
					mBufferState = BufferStates.dropInput;
					mBuffer = "";
					err.put("build", "Malformed command error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = DradalorConstant.LEVEL_EDITING_TWEAK_MALFORMED;
					break;
				}
				try
				{
					Thread.sleep(POLL_DELAY);
				}
				catch (InterruptedException ie)
				{
					ie.printStackTrace();
				}
				timer += POLL_DELAY;

				if (timer > DradalorConstant.TWEAK_BUILD_TIMEOUT)
				{
					mBufferState = BufferStates.dropInput;
					mBuffer = "";
					err.put("build", "Time out error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = 6;
					break;
				}
			}	
		}
		return result;
	}

	public String getLastBuildSuccess()
	{
		// Demo mode returns a fixed reply string; otherwise the last captured OK buffer, or null
		// if no build has succeeded.
		if (GUIManager.getInstance().isDemoMode())
		{
			return "~BUILD,OK,1,1,0,9";
		}
		else
		{
			return mLastBuildSuccess;
		}
	}

	public boolean sendHVACEmergencyModeAvailabilityQueryCommand(int id)
	{
		// Queries field 13 of HVAC id and waits up to 4000 ms (fixed, not mTimeout). For id 7 it
		// sends "?HVAC,7,13" and waits for "~HVAC,7,13,2" (true) or "~HVAC,7,13,1" (false); ~ERROR
		// or timeout leave the default true. No demo check, so in demo mode nothing is sent and it
		// returns true after the full wait.
		boolean available = true;
		debugLog("sendHVACEmergencyModeAvailabilityQueryCommand");
		mBufferState = BufferStates.saveInput;
		sendCommand("?HVAC," + id + ",13");

		int timer = 0;
		// The leading ~ and the commas keep id 1 from matching a reply for id 11.
		String expectedResponse = "~HVAC," + id + ",13,";

		mLogger.logMessage(Logger.logMessageType.debug, "Expecting response of: " + expectedResponse + "2");
		while (!mBuffer.contains(expectedResponse + "2"))
		{
			if (mBuffer.contains(expectedResponse + "1"))
			{
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
				available = false;
				break;
			}
			else if (mBuffer.contains("~ERROR"))
			{
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
				break;
			}

			try
			{
				Thread.sleep(POLL_DELAY);
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
			timer += POLL_DELAY;
			if (timer > 4000)
			{
				mBufferState = BufferStates.dropInput;
				mBuffer = "";
				break;
			}
		}
		// Repeats the reset so the success path, which leaves through the loop condition, also
		// clears the buffer.
		mBufferState = BufferStates.dropInput;
		mBuffer = "";
		return available;
	}

	/*************************************************************************************************************
	 *  Add Receivers and Listeners
	 ************************************************************************************************************/

	public synchronized void addLEDUpdateReceiver(LEDUpdateReceiver l)
	{
		mLEDListeners.add(l);
	}

	public synchronized void removeLEDUpdateReceiver(LEDUpdateReceiver l)
	{
		mLEDListeners.remove(l);
	}

	public synchronized void addZoneUpdateReceiver(ZoneUpdateReceiver z)
	{
		mZoneListeners.add(z);
	}

	public synchronized boolean removeZoneUpdateReceiver(ZoneUpdateReceiver z)
	{
		return mZoneListeners.remove(z);
	}

	public synchronized void addHVACUpdateReceiver(HVACUpdateReceiver h)
	{
		mHVACListeners.add(h);
	}

	public synchronized void removeHVACUpdateReceiver(HVACUpdateReceiver h)
	{
		mHVACListeners.remove(h);
	}

	public synchronized void addTimeClockUpdateReceiver(TimeclockUpdateReceiver t)
	{
		mTimeClockModeListeners.add(t);
	}

	public synchronized boolean removeTimeClockUpdateReceiver(TimeclockUpdateReceiver t)
	{
		return mTimeClockModeListeners.remove(t);
	}

	public synchronized void addSystemNaturalTimeUpdateReceiver(SystemNaturalTimerReceiver s)
	{
		mSystemTimeListeners.add(s);
	}

	public synchronized boolean removeSystemNaturalTimeUpdateReceiver(SystemNaturalTimerReceiver s)
	{
		return mSystemTimeListeners.remove(s);
	}

	public synchronized void addGreenModeUpdateReceiver(GreenModeReceiver t)
	{
		mGreenModeListeners.add(t);
	}

	public synchronized boolean removeGreenModeUpdateReceiver(GreenModeReceiver t)
	{
		return mGreenModeListeners.remove(t);
	}

	public synchronized void addVacationUpdateReceiver(VacationUpdateReceiver t)
	{
		mVacationModeListeners.add(t);
	}

	public synchronized boolean removeVacationUpdateReceiver(VacationUpdateReceiver t)
	{
		return mVacationModeListeners.remove(t);
	}

	public synchronized void addSecurityUpdateReceiver(SecurityUpdateReceiver t)
	{
		mSecurityModeListeners.add(t);
	}

	public synchronized boolean removeSecurityUpdateReceiver(SecurityUpdateReceiver t)
	{
		return mSecurityModeListeners.remove(t);
	}
	
	public synchronized void addSystemInfoUpdateReceiver(SystemInfoUpdateReceiver t)
	{
		mSystemInfoListeners.add(t);
	}

	public synchronized boolean removeSystemInfoUpdateReceiver(SystemInfoUpdateReceiver t)
	{
		return mSystemInfoListeners.remove(t);
	}
	
	public synchronized void addXMLMonitoringReceiver(XMLMonitoringNoticeReceiver t)
	{
		mXMLMonitoringListeners.add(t);
	}

	public synchronized boolean removeXMLMonitoringReceiver(XMLMonitoringNoticeReceiver t)
	{
		return mXMLMonitoringListeners.remove(t);
	}

    public synchronized void addSystemEventLogReceiver(SystemEventLogReceiver t)
    {
        mSystemEventLogListeners.add(t);
    }

    public synchronized boolean removeSystemEventLogReceiver(SystemEventLogReceiver t)
    {
        return mSystemEventLogListeners.remove(t);
    }
	
	/**
	 * Empties only the XML monitoring set, leaving the other listener sets as they are.
	 */
	public synchronized void clearXMLMonitoringReceivers()
	{
		mXMLMonitoringListeners.clear();
	}

	public synchronized void addTelnetDisconnectReceiver(TelnetDisconnectReceiver t)
	{
		debugLog("addTelnetDisconnectReceiver");
		mTelnetDisconnectListeners.add(t);
	}

	public synchronized void removeTelnetDisconnectReceiver(TelnetDisconnectReceiver t)
	{
		debugLog("removeTelnetDisconnectReceiver");
		mTelnetDisconnectListeners.remove(t);
	}

	/*************************************************************************************************************
	 *  Disconnect
	 ************************************************************************************************************/

	public void killConnectionSoftlyWithHisWords()
	{
		// Disconnect listeners are cleared first so the resulting onTelnetDisconnected takes the
		// no-listener branch: no retry and no notifications.
		mTelnetDisconnectListeners.clear();
		disconnectFromSocket();
	}

	public void disconnectFromSocket()
	{
		debugLog("DisconnectFromSocket");

		if( mTelnetClient != null )
		{
			// Set before disconnecting so the disconnect callback sees disconnecting and does not
			// retry.
			mConnectionState = ConnectionStates.disconnecting;
			mTelnetClient.disconnect();
		}
	}

	/*************************************************************************************************************
	 *  Misc    
	 ************************************************************************************************************/

	public boolean wasBadLogin()
	{
		// True after the client reported a bad login and before the next connection attempt resets
		// it.
		return mBadLogin;
	}

	public void stopLogging()
	{
		if(mLogger != null)
		{
			// Pauses the logger for support-file creation; startLogging resumes it afterwards.
			mLogger.stopLogging("Creating support file");
		}
	}

	public void startLogging()
	{
		if(mLogger != null)
		{
			mLogger.startLogging("Restarting logging (after support file creation)");
		}
	}

	private void debugLog(String message)
	{
		if(mLogger != null)
		{
			mLogger.logMessage(Logger.logMessageType.debug, message);
		}
	}
	
	private void debugLog(ProcessorSystem system, String message)
	{
		// A null system is written into the message as "null".
		debugLog("System: " + (system != null ? system.getName() : null) + ", " +  message);
	}
	
	public InputStream getXmlOverBridge()
	{
		debugLog("getXmlOverBridge");
		// Requires a non-null client. The stream is taken before "?SYSTEM,12" is sent;
		// finishedGettingXml is the matching call that hands the client back through goBackToWork.
		InputStream stream = mTelnetClient.getStream();
		sendCommand("?SYSTEM,12");
		return stream;
	}

	public void finishedGettingXml()
	{
		debugLog("finishedGettingXml");
		if(mTelnetClient != null)
		{
			mTelnetClient.goBackToWork();
		}
	}

	/**
	 * Receives every reassembled chunk of incoming text unparsed, before the typed listeners.
	 */
	public interface SystemEventLogReceiver
	{
		public void systemEventLogReceived(String msg);
	}

	public boolean connectSilently(ProcessorSystem system)
	{
		// Local-only connection without admin mode; returns false on any failure.
		return connectSilentlyWithAdminOption(system, false);
	}
	
	public boolean connectSilentlyAsAdmin(ProcessorSystem system)
	{
		return connectSilentlyWithAdminOption(system, true);
	}

	private boolean connectSilentlyWithAdminOption(final ProcessorSystem system, boolean connectAsAdmin)
	{
		// A null or demo system returns false without touching the current socket. Otherwise the
		// socket is closed and one local-only attempt made, in admin mode when asked; the
		// exceptions it throws are logged and turned into false.
		debugLog(system, "connectSilently");
		boolean connected = false;

		TelnetConnectionType connectionType = TelnetConnectionType.LocalOnly;
		if (system != null)
		{
			if (SystemManager.getInstance().isDemoSystem(system))
			{
				debugLog(system, "connectSilently system is demo!");
			}
			else
			{
				disconnectFromSocket();
                if(connectAsAdmin)
				{
					connectionType = TelnetConnectionType.LocalOnlyWithAdminMode;
				}
				try
				{
					connected = attemptConnection(system, mPcapStatus, connectionType);
				}
				catch (RemoteConnectionUnsuccessful e)
				{
					debugLog(system, e.getMessage());
				}
				catch (LocalAccessFailedNoWiFiException e)
				{
					debugLog(system, e.getMessage());
				}
				catch (LocalAccessFailedNoSystemFoundException e)
				{
					debugLog(system, e.getMessage());
				}
			}
		}
		return connected;
	}
}
