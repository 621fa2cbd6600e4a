/*
 * Races up to three ways of opening a telnet session to one processor system and keeps the first
 * that connects: the stored URL, a bridge reached through remote access, and an address found by
 * discovery. initConnection starts the race on the calling thread and blocks for up to 20 seconds
 * on a one-count latch. Whichever thread first claims the empty winner slot under mConnectionLock
 * stores its client and timeout and releases the latch. Losing clients disconnect themselves, and
 * so does a winner that arrives after the wait has timed out. Callers then read
 * getBestConnectionInstance and getTimeOutValue.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TelnetConnectionType;
import com.dradalor.lutronhome.communication.Telnet;
import com.dradalor.lutronhome.communication.helper.ProcessorDiscoveryHelper;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeResponse;
import com.dradalor.lutronhome.communication.strategy.LoginStrategy;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BestConnectionFactory {
	/**
	 * Makes the winner check-and-set atomic, so that of several threads finishing together only
	 * one becomes mBestConnectionClient and counts the latch down.
	 */
	private final Object mConnectionLock = new Object();

	/**
	 * Chooses the credentials in getLocalClient and decides whether the remote thread may run at
	 * all.
	 */
	private TelnetConnectionType mConnectionType;
	private ProcessorSystem mProcessorSystem = null;
	private EditPermissionType[] mPcapStatus;

	/**
	 * Winner slot: it is null while the race is open, the first successful thread fills it, and
	 * later threads compare their client against it to decide whether to disconnect.
	 */
	private Telnet mBestConnectionClient = null;
	private TelnetDataReceiver mTelnetDataReceiver;
	
	/**
	 * Has a count of one and is released by the winner, while initConnectionRace waits on it; it
	 * is replaced for each race because a latch cannot be reset.
	 */
	private CountDownLatch mCountDownLatch;
	/**
	 * These threads are rebuilt by setupConnectionThreads for every race because a Java Thread can
	 * be started only once.
	 */
	private Thread mLocalConn;
	private Thread mRemoteConn;
	private Thread mDiscoveryConn;

	/**
	 * Set when the wait times out; a thread that wins afterwards sees it and disconnects its own
	 * client.
	 */
	private boolean mShouldKill = false;

	/**
	 * Milliseconds, used both as the race wait and as the remote connect timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	/**
	 * Timeout of the winning connection: the normal value for local and discovery winners,
	 * CONNECTION_TIMEOUT for a remote winner.
	 */
	private int mTimeout = DradalorConstant.NORMAL_CONNECTION_TIMEOUT;
	
	public BestConnectionFactory(ProcessorSystem processorSystem, EditPermissionType[] pcapStatus, TelnetConnectionType telnetConnectionType) {
		mProcessorSystem = processorSystem;
    	mPcapStatus = pcapStatus;
    	mConnectionType = telnetConnectionType;
		
		mCountDownLatch = new CountDownLatch(1);
	}
	
	public void initConnection() {
		DebugLog.getInstance().debugLog("Init Best Connection.");
		// A session that is still connected is kept, and no race runs.
		if (mBestConnectionClient != null && mBestConnectionClient.isConnected()) {
			DebugLog.getInstance().debugLog("Client already connected");
		} else {
			synchronized (mConnectionLock) {
				// Clearing the slot reopens the race, and a fresh latch replaces one that a
				// previous winner already counted down.
				mBestConnectionClient = null;
				mCountDownLatch = new CountDownLatch(1);
			}
			// Cleared so that the previous round's timeout does not make this round's winner
			// disconnect.
			mShouldKill = false;
			initConnectionRace();
		}
	}
	
	public Telnet getBestConnectionInstance() {
		return mBestConnectionClient;
	}

	public int getTimeOutValue() {
		return mTimeout;
	}
	
	private void initConnectionRace() {
		//setup threads for the connection race
		setupConnectionThreads();
		
		//start connecting to last wifi IP
		mLocalConn.start();
		
		//start discovery
		if (GeneralHelper.isWifiEnabled()) {
			// Discovery starts only when Wi-Fi is enabled; the local thread starts regardless.
			mDiscoveryConn.start();
		}
		
		//start remote threads if conditions check out 
		if (mConnectionType == TelnetConnectionType.All && GeneralHelper.isNetworkAvailable() && mProcessorSystem.isRemoteAccessSystem() && !RemoteAccessManager.getInstance().isNewLoginRequired()) {
			// Remote needs all four conditions: connection type All, an available network, a
			// remote-access system and no pending new login, so every other connection type never
			// tries remote.
			mRemoteConn.start();
		}
		
		//let threads connect for up to 20 seconds; a connection finishing after the timeout disconnects itself
		boolean timeoutFlag = true;
		try {
			// await returns false when 20000 ms pass with no winner, for example when every thread
			// failed or is still connecting, and mShouldKill is then raised; if the wait is
			// interrupted, the flag stays false and a late winner keeps its session.
			timeoutFlag = !mCountDownLatch.await(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
			if (timeoutFlag) {
				mShouldKill = true;
			}
		} catch (InterruptedException e) {
			DebugLog.getInstance().logException(e);
		}
	}
	
	private void setupConnectionThreads() {
		mLocalConn = new Thread() {
			public void run() {
				super.run();
					try { 
						DebugLog.getInstance().debugLog("Starting Local Connection to last IP.");
						Telnet client = getLocalClient(mProcessorSystem);

						// connect
						connect(client, DradalorConstant.NORMAL_CONNECTION_TIMEOUT);
						
						synchronized (mConnectionLock) {
							// Only the first thread to reach this point with an empty slot wins; a
							// failed connect would have thrown IOException and skipped this block.
							if (client != null && mBestConnectionClient == null) {
								// Local connections use the normal timeout, reported to callers
								// through getTimeOutValue.
								mTimeout = DradalorConstant.NORMAL_CONNECTION_TIMEOUT;
								mBestConnectionClient = client;
								DebugLog.getInstance().debugLog("Local connection is winner");
								mCountDownLatch.countDown();
							}
						}
						
						if (client != null) {
							// A loser is disconnected, including a client whose connect was
							// skipped because a winner already existed; a winner that arrives
							// after the timeout also disconnects, though it stays in the slot.
							if (mBestConnectionClient != client) {
								DebugLog.getInstance().debugLog("connection to last IP worked but lost, disconnecting");
								client.disconnect();
							} else if (mShouldKill) {
								DebugLog.getInstance().debugLog("connection to last IP worked but after timeout, disconnecting");
								client.disconnect();
							}
						}
					} catch (IOException e) {
						// A failed local attempt only logs, which leaves the latch to the other
						// threads or the timeout.
						DebugLog.getInstance().debugLog("local connection to last IP error");
					}
			}
		};
		
		mRemoteConn = new Thread() {
			public void run() {
				super.run();
					try { 
						DebugLog.getInstance().debugLog("Starting Remote Connection to last IP.");
						// Throws IOException when the bridge request fails, which lands in the
						// catch below.
						Telnet client = getRemoteClient(mProcessorSystem);

						// connect
						connect(client, CONNECTION_TIMEOUT);
						
						synchronized (mConnectionLock) {
							if (client != null  && mBestConnectionClient == null) {
								mBestConnectionClient = client;
								// A remote winner reports the longer 20000 ms timeout through
								// getTimeOutValue.
								mTimeout = CONNECTION_TIMEOUT;
								DebugLog.getInstance().debugLog("Remote connection is winner");
								mCountDownLatch.countDown();
							}
						}
						
						if (client != null) {
							if (mBestConnectionClient != client) {
								DebugLog.getInstance().debugLog("remote connection worked but lost, disconnecting");
								client.disconnect();
								// Losing or late remote clients also clear the bridge info held by
								// RemoteAccessManager.
								RemoteAccessManager.getInstance().resetBridgeInfo();
							} else if (mShouldKill) {
								DebugLog.getInstance().debugLog("remote connection worked but after timeout, disconnecting");
								client.disconnect();
								RemoteAccessManager.getInstance().resetBridgeInfo();
							}
						}
						
					} catch (IOException e) { 
						RemoteAccessManager.getInstance().resetBridgeInfo();
						DebugLog.getInstance().debugLog("remote connection error");
					}			
			}
		};
		
		mDiscoveryConn = new Thread() {
			public void run() {
				super.run();
				DebugLog.getInstance().debugLog("Starting Discovery.");
				discoverProcessors();
			}
		};
	}
	
	private void connect(Telnet client, int timeout) throws IOException {
		client.addTelnetDataReceiver(mTelnetDataReceiver);
		// Dialing is skipped once a winner exists, so a late thread leaves its client unconnected;
		// the receiver is still attached to it.
		if (mBestConnectionClient == null) {
			client.connect(timeout, mPcapStatus);
		}
	}
	
	private Telnet getLocalClient(ProcessorSystem processorSystem) {
		Telnet client = new Telnet();

		// set host name and port
		client.setHostName(processorSystem.getUrl());
		client.setPortNumber(processorSystem.getTelnetPort());

		// set user name and password
		if (mConnectionType == TelnetConnectionType.LocalOnlyWithAdminMode) {
			client.setUserName(processorSystem.getElevatedTelnetUsername());
			client.setPassword(processorSystem.getElevatedTelnetPassword());			
		}
		else {
			client.setUserName(processorSystem.getTelnetUsername());
			client.setPassword(processorSystem.getTelnetPassword());
		}
		
		client.setLoginStrategy((LoginStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TELNET_LOGIN));
		return client;
	}
	
	private Telnet getRemoteClient(ProcessorSystem processorSystem) throws IOException {
		Telnet client = new Telnet();

		// set to indicate that this a remote connection
		client.setIsRemoteConnection(true);

		// bridge request
		DebugLog.getInstance().debugLog("Attempt Remote Connection");
		GUIHelper.logFlurryEvent("connection.attempt.remote", true);
		// The bridge is requested with the system's cloud customer and device IDs; on failure the
		// bridge info is cleared and IOException ends the remote attempt.
		if (!RemoteAccessManager.getInstance().makeBridgeRequest(processorSystem.getCloudCustomerId(), processorSystem.getCloudDeviceId())) {	
			GUIHelper.logFlurryError("connection.error", "Bridge request failed.");
			DebugLog.getInstance().debugLog("Failed to make remote bridge request.");
			RemoteAccessManager.getInstance().resetBridgeInfo();
        	throw new IOException();
        }
		InitiateTcpBridgeResponse bridgeInitiate = RemoteAccessManager.getInstance().getBridgeInfo();
		// Host and port come from the bridge response and stay unset when it is null; the
		// credentials are emptied and the remote login strategy is set.
		if (bridgeInitiate != null) {
			// set host name and port
			client.setHostName(bridgeInitiate.IpAddress);
			client.setPortNumber(bridgeInitiate.Port);
			
		    // clear user name and password
			client.setUserName("");
			client.setPassword("");
		}

		client.setLoginStrategy((LoginStrategy)StrategyStore.getLoginStrategyForRemote());
		return client;
	}

    private void discoverProcessors(){
    	// another connection may already have won the race
    	if(mBestConnectionClient == null){
	    	final ProcessorDiscoveryHelper pdh = new ProcessorDiscoveryHelper(GUIGlobalSettings.getContext());
	    	DebugLog.getInstance().debugLog("Bridge discovery started");
			pdh.setProcessorDiscoveryListener(new ProcessorDiscoveryHelper.ProcessorDiscoveryListener() {
	
				public void onStopDiscovery() {
				}
				
				public void onDiscoveredProcessors(List<ProcessorDiscoveryData> procList) {
					if (procList != null) {
						// A probe holding only the saved serial number; contains and
						// getProcFromSerialNumber both match through
						// ProcessorDiscoveryData.equals.
						ProcessorDiscoveryData previouslySavedProcDetails = new ProcessorDiscoveryData();
						previouslySavedProcDetails.setSerialNumber(mProcessorSystem.getSerialNumber());
						if (procList.contains(previouslySavedProcDetails)) {
							ProcessorDiscoveryData currentProcessorDiscoveryDetails = getProcFromSerialNumber(procList,previouslySavedProcDetails);
							if (currentProcessorDiscoveryDetails != null && currentProcessorDiscoveryDetails.getIpAddress() != null) {								
								// Connects only when the discovered address differs from the
								// stored URL or no URL is stored; an address equal to the stored
								// URL does nothing here, since the local thread already dials it.
								if (mProcessorSystem.getUrl() == null || !(mProcessorSystem.getUrl().equals(currentProcessorDiscoveryDetails.getIpAddress()))) {
									//discovered IP is different from last wifi IP; connect
									DebugLog.getInstance().debugLog("Stored IP/URL is: " + mProcessorSystem.getUrl() + ". Discovered IP is: " + currentProcessorDiscoveryDetails.getIpAddress());
									try {
										// get a client from the factory based on connection type passed through
										Telnet client = getLocalClient(mProcessorSystem);

										// change host name with that from discovery
										client.setHostName(currentProcessorDiscoveryDetails.getIpAddress());

										// connect
										connect(client, DradalorConstant.NORMAL_CONNECTION_TIMEOUT);
										 
										synchronized (mConnectionLock) {
											// Same winner claim as the other threads, with the
											// normal timeout.
											if (client != null && mBestConnectionClient == null) {
												mBestConnectionClient = client;
												mTimeout = DradalorConstant.NORMAL_CONNECTION_TIMEOUT;
												DebugLog.getInstance().debugLog("Discovery connection is winner");
												mCountDownLatch.countDown();
											}
										}
										
										if (client != null) {
											if (mBestConnectionClient != client) {
												DebugLog.getInstance().debugLog("discovery connected but lost, disconnecting");
												client.disconnect();
											} else if (mShouldKill) {
												DebugLog.getInstance().debugLog("discovery connected after timeout, disconnecting");
												client.disconnect();
											}
										}
									} catch (IOException e) {
										DebugLog.getInstance().debugLog("discovery connection failed");
									}
								}	
							}
						}
					}
				}
	        });
			pdh.discoverSystems(true);
    	}
    }

	/**
	 * Linear scan that returns the first element equal to the probe, or null if none matches; it
	 * is called only after contains has succeeded.
	 */
	private ProcessorDiscoveryData getProcFromSerialNumber(
			List<ProcessorDiscoveryData> procList,
			ProcessorDiscoveryData previouslySavedProcDetails) {
		ProcessorDiscoveryData pdd = null;
		for(ProcessorDiscoveryData discoveredProc : procList) {
			if (discoveredProc.equals(previouslySavedProcDetails)) {
				pdd=discoveredProc;
				DebugLog.getInstance().debugLog("Found Processor");
				break;
			}
		}
		return pdd;
	}
	
	/**
	 * Set this before initConnection, because connect attaches the field's value at that moment to
	 * each candidate client.
	 */
	public void setTelnetDataReceiver(TelnetDataReceiver telnetDataReceiver) {
		mTelnetDataReceiver = telnetDataReceiver;
	}
}
