package com.dradalor.lutronhome.communication;

import android.util.Base64;
import android.util.Log;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeResponse;
import com.dradalor.lutronhome.communication.strategy.LoginStrategy;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.manager.RemoteAccessManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A telnet class to handle the communication with the processor.
 * 
 */
public class Telnet implements Runnable {
	private static final String TAG = "Telnet"; 

	// How often to poll a socket
	private static final int POLL_DELAY = 100;
	
	// The telnet socket being used
	private Socket mTelnetSocket;

	// The output/input streams of the telnet socket
	private PrintWriter mOutBuffer;
	private DataInputStream mInBuffer;

	// If we set to read from the socket
	private boolean mReadFromSocket = true;
	private String mBuffer;
	
	private boolean mIsRemoteConnection = false;

    // IP address of the processor we are talking too
	private String mHostName = "";
	
	// Port number of the processor we are talking too
	private int mPortNumber = 0;	

	// list of listeners, or TelnetDataReceivers

	private final CopyOnWriteArrayList<TelnetDataReceiver> mListeners = new CopyOnWriteArrayList<TelnetDataReceiver>();

	// The user name
	private String mUserName = "";
	
	// The password
	private String mPassword = "";
	
	// The receiving thread (see the run method below)
	private Thread mReceiverThread;
	
	private LoginStrategy mLogin;
	
	/**
	 * Sets whether this is a remote connection through the bridge.
	 * 
	 * @param isRemote - Whether this is a remote connection or not.
	 */
	public void setIsRemoteConnection(boolean isRemote)
	{
		mIsRemoteConnection = isRemote;
	}	
	
	/**
	 * Sets the host name.
	 * 
	 * @param hostName The IP address of the processor
	 */
	public void setHostName(String hostName) {
		
		// Changing any connection parameter closes the current socket. The receiver thread's read
		// then fails and listeners get onTelnetDisconnected. Setting the same value again keeps
		// the connection.
		if (mHostName != null && !mHostName.equals(hostName))
		{
	    	try {
	    		
	    		if (mTelnetSocket != null)
	    		{
                	mTelnetSocket.close();	    			
	    		}

			} catch (IOException e) {
				e.printStackTrace();
			} 			
		}
		
		mHostName = hostName;
	}

	/**
	 * @return The port number of the processor being talked too.
	 */
	public int getPortNumber() {

		return mPortNumber;
	}

	/**
	 * Sets the processor port number.
	 * 
	 * @param portNumber The port number of the processor
	 */
	public void setPortNumber(int portNumber) {

		if (mPortNumber != portNumber){

	    	try {
	    	
	    		if (mTelnetSocket != null)
	    		{
                	mTelnetSocket.close();
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			} 			
		}
		
		mPortNumber = portNumber;		
	}

	/**
	 * @return The User Name to be used to to login to the processor
	 */
	public String getUserName() {
		
		return mUserName;
	}

	/**
	 * Sets the username to be used for logging into the processor.
	 * 
	 * @param userName The username
	 */
	public void setUserName(String userName) {
	
		if (mUserName != null && !mUserName.equals(userName))
		{
	    	try {

	    		if (mTelnetSocket != null)
	    		{
                	mTelnetSocket.close();	    		
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			} 			
	    }
	    
		mUserName = userName;
	}

	/**
	 * Set the password to use when logging in to the processor.
	 * 
	 * @param password The password
	 */
	public void setPassword(String password) {
		
		if (mPassword != null && !mPassword.equals(password))
		{
	    	try {
	    		
	    		if (mTelnetSocket != null)
	    		{
                	mTelnetSocket.close();
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			} 			
	    }
	    
		mPassword = password;
	}

	/**
	 * Registers the given TelnetDataReceiver as a listener of the results of
	 * telnet commands/communication.
	 * 
	 * @param t
	 *            A listener
	 */
	public synchronized void addTelnetDataReceiver(TelnetDataReceiver t) {
		DebugLog.getInstance().debugLog("Telnet addTelnetDataReceiver");
		mListeners.add(t);
	}

	/**
	 * Unregisters the given TelnetDataReceiver.
	 * 
	 * @param t
	 *            A listener
	 */
	public synchronized void removeTelnetDataReceiver(TelnetDataReceiver t) {
		DebugLog.getInstance().debugLog("Telnet removeTelnetDataReceiver");
		mListeners.remove(t);
	}

	/**
	 * Connect to the remote server. Blocks until successful or connection times
	 * out or successful login
	 * 
	 * @param delay
	 *            how long to wait for connection for before timing out (in ms)
	 * @param pcap
	 * 			  a list of the permissions supported by this client
	 * @throws IOException
	 *             if the connection fails for whatever reason
	 */
	public void connect(int delay, EditPermissionType[] pcap) throws IOException {
	    			
		if (mTelnetSocket != null)
		{
        	mTelnetSocket.close();
		}
		
		final SocketThread socketThread = new SocketThread(mHostName, mPortNumber);
		socketThread.start();
		int timer = 0;

		DebugLog.getInstance().debugLog("Telnet checking for socket " + mHostName + ":" + mPortNumber);
		do {
			if (socketThread.isConnected()) {
				mTelnetSocket = socketThread.getSocket();
				DebugLog.getInstance().debugLog("Telnet got the socket " + " " + mHostName + ":" + mPortNumber);
				if (mTelnetSocket != null) {
	                
					// Keep-alive and no-delay are set before the streams are wrapped. Small
					// command lines are then sent at once instead of being batched.
					mTelnetSocket.setKeepAlive(true);
					mTelnetSocket.setTcpNoDelay(true);
					
					mOutBuffer = new PrintWriter(mTelnetSocket.getOutputStream(), true);
					mInBuffer = new DataInputStream(mTelnetSocket.getInputStream());
					
					if (!loginToProcessor(delay, pcap)) {
						DebugLog.getInstance().debugLog("cannot login");
						throw new InterruptedIOException("Could not login after " + delay + " milliseconds");
					}
				} 
				return;
			} else if (socketThread.isError()) {
				// A connection error from the helper thread is rethrown unchanged to the caller of
				// connect.
				throw socketThread.getException();
			} else {
				try {
					Thread.sleep(POLL_DELAY);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				timer += POLL_DELAY;
			}
		} while (timer <= delay);

		try{
			socketThread.interrupt();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		GUIHelper.logFlurryError("connection.error", "Socket timeout occurred.");
		throw new InterruptedIOException("Could not connect for " + delay + " milliseconds");	
	}
	
    public void setLoginStrategy(LoginStrategy login)
    {
    	mLogin = login;
    }	

	/**
	 * Helper method for handshaking with the server
	 * @param delay how long to wait for data while logging in (in ms)
	 * @param pcap a list of the permissions supported by this client
	 * 
	 * @return Whether the login was successful
	 */
	private boolean loginToProcessor(int delay, EditPermissionType[] pcap) {

		boolean loggedIn = false;
		try {

			byte[] buff = new byte[2048];

			mTelnetSocket.setSoTimeout(delay);			
			InitiateTcpBridgeResponse bridgeInfo = RemoteAccessManager.getInstance().getBridgeInfo();
			
			// The bridge handshake runs only when both the remote flag and the bridge info are
			// present. Its order is: send the decoded token, read the bridge's 16-byte IV, set the
			// key before the IV, then send our own IV. Plain text follows only after this.
			if (mIsRemoteConnection && bridgeInfo != null)
			{
				// The remote handshake replaces the caller's delay with a fixed 20000 ms read
				// timeout.
				mTelnetSocket.setSoTimeout(20000);
				
				byte[] tokenBytes = Base64.decode(bridgeInfo.BridgeToken, Base64.DEFAULT);
				mTelnetSocket.getOutputStream().write(tokenBytes);						
				mTelnetSocket.getOutputStream().flush();
				
				DebugLog.getInstance().debugLog("Telnet sent the token");
				
				byte[] iv = new byte[16];
				mInBuffer.read(iv);				
				
				DebugLog.getInstance().debugLog("Telnet got iv (read from bridge)");
				
				BridgeEncryptionStrategy.getInstance().setKey(bridgeInfo.Key);							
				BridgeEncryptionStrategy.getInstance().setupIv(iv);				
			       
	    		// This goes out through sendRawBytes, not sendCommand, so no CRLF is appended and
	    		// it is not passed through encrypt.
	    		byte[] ourIvAndNewline = BridgeEncryptionStrategy.getInstance().encryptFirst("");									
				sendRawBytes(ourIvAndNewline);				
				
				DebugLog.getInstance().debugLog("Telnet sent iv");
			}
			
			int ret_read = 0;

			// Start read some data (should be acknowledgements)
			do {
					
				// The read blocks for at most the socket timeout. A timeout throws an IOException,
				// which the catch below turns into loggedIn false and a disconnect.
				ret_read = mInBuffer.read(buff);
				if (ret_read > 0) {
					byte[] input = new byte[ret_read];
					System.arraycopy(buff, 0, input, 0, ret_read);
					
					// The strategy gets every chunk and decides when the login is complete. A
					// chunk can hold a partial prompt, so the login may take several reads.
					loggedIn = mLogin.login(pcap, mUserName, mPassword, input, mOutBuffer, mListeners);

				}
			} while ((ret_read >= 0) && !loggedIn); // stop loop if we are logged in or
									// there was a problem reading
									// from the stream

			try {
				if (mTelnetSocket != null)
				{
					// A timeout of 0 means reads block forever. The receiver thread relies on this
					// so that idle periods do not end the connection.
					mTelnetSocket.setSoTimeout(0);					
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
			if (loggedIn)
			{
				GUIHelper.endFlurryTimedEvent("connection.attempt.local");
				GUIHelper.endFlurryTimedEvent("connection.attempt.remote");
				//now that we are logged in lets start listening for more data
				startReceiverThread();	
				
		        for (TelnetDataReceiver dataReceiver : mListeners) {
						dataReceiver.onTelnetConnected();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		if (!loggedIn) {
			// Every failed login closes the socket, so connect never leaves a half-open connection
			// behind.
			disconnect();
		}
		return loggedIn;
	}

	/*
	 * Start receiving data from telnet
	 */
	private void startReceiverThread() {
		
		DebugLog.getInstance().debugLog("Telnet startReceiverThread");
		
		// An earlier receiver thread is interrupted before the new one is created, so only the
		// newest thread is referenced by mReceiverThread.
		if (mReceiverThread != null && mReceiverThread.isAlive())
		{
			try{
				mReceiverThread.interrupt();
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		//connection is established lets start listening for data
		mReceiverThread = new Thread(this);
		mReceiverThread.setName("ReceiverThread");
		mReceiverThread.start();		
	}

	/**
	 * Disconnects from the processor.
	 */
	public void disconnect() {

		DebugLog.getInstance().debugLog("Telnet disconnect");
		
		try {
            if (mTelnetSocket != null) {
               Log.d("Telnet", "closing old socket");
               mTelnetSocket.close();
               Log.d("Telnet", "old socket closed");
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests whether it appears we have a connection to the telnet server. Sends
	 * two carriage returns and then checks every .1 seconds, for up to 4 seconds,
	 * whether any response has been received.
	 * 
	 * @return Are we connected?
	 */
	public boolean isConnected() {
		
		boolean connected = false;
		DebugLog.getInstance().debugLog("Telnet isConnected");

		if (mTelnetSocket != null) {
			int timer = 0;
			// The buffer is cleared first so that only data arriving after these commands counts.
			// The receiver thread fills mBuffer.
			mBuffer = "";
			if (sendCommand(""))
			{		
				//send an carriage return so the processor doesn't disconnect us				
				sendCommand("");
				
				while (true)
				{
					try {
						Thread.sleep(POLL_DELAY);
					} catch (InterruptedException e) {
						break;
					}
					
					Log.d(TAG, "isConnected checking for response");
					
					//response received so we were successful
					if (mBuffer != null && !mBuffer.equals(""))
					{
						DebugLog.getInstance().debugLog("Telnet isConnected satisfied with: " + mBuffer);
						connected = true;
						break;
					}
					
					timer += POLL_DELAY;
					// The counter is checked after each sleep, so the test gives up after 41
					// sleeps of 100 ms, about 4.1 s.
					if (timer > 4000) {
						DebugLog.getInstance().debugLog("Telnet isConnected timed out");
						break;
					}
				}
			}
		}

		return connected;
	}

	/**
	 * 
	 * Writes to the telnet top of communication queue.  TCP_NODELAY is set so 
	 * data is written immediately.
	 * 
	 * @param data
	 *            The bytes being sent
	 */
	private synchronized boolean sendRawBytes(byte[] data)
	{	
		if (mTelnetSocket != null)
		{
			try {
				Log.d("telnet sendRaw", GeneralHelper.toHexString(data));
				mTelnetSocket.getOutputStream().write(data);				
				mTelnetSocket.getOutputStream().flush();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		return false;
	}
	
	/**
	 * 
	 * Writes to the Telnet top of communication queue.
	 * 
	 * @param command
	 *            The command being sent
	 */
	public synchronized boolean sendCommand(String command) {
		
		boolean sentSuccessfully = false;
		
		// Every command is terminated with CRLF, and an empty command sends just CRLF.
		String message = command + "\r\n";
		
		// The bridge is used only when the connection is remote and the bridge reports connected.
		// Otherwise the text goes out in plain form through mOutBuffer.
		if (mIsRemoteConnection && RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected())
		{
			sentSuccessfully = sendRawBytes(BridgeEncryptionStrategy.getInstance().encrypt(message)); 
		}	
		else if (mOutBuffer != null)
		{
				
			mOutBuffer.print(message);
	
			// checkError is the only way a PrintWriter reports a failure, because print never
			// throws.
			if (!mOutBuffer.checkError())
			{
				sentSuccessfully = true;
			}
		}		

		return sentSuccessfully;
	}

	// Helper class for creating a Socket to a remote host. Must be in other thread
	// other wise may block the main UI thread.
	//
	static class SocketThread extends Thread {

		private volatile Socket m_connection = null;
		private String m_host = null;
		private int m_port = 0;
		private IOException m_exception = null;

		public SocketThread(String host, int port) {
			this.setName("SocketThread");
			m_host = host;
			m_port = port;
		}

		@Override
		public void run() {

			Socket sock = null;

			try {
				if (m_host != null) {
					sock = new Socket(m_host, m_port);
				}
			} catch (IOException ioe) {
				m_exception = ioe;
				return;
			}
			
			Log.d("SocketThread", "got the socket");
			
			// This volatile write is the last step and happens only after the socket constructor
			// returns. The polling loop in connect therefore never sees a half-built socket, and a
			// null host leaves this field null forever.
			m_connection = sock; // need the update to this reference to be
									// atomic
		}

		public boolean isConnected() {
			return m_connection != null;
		}

		public boolean isError() {
			return m_exception != null;
		}

		public Socket getSocket() {
			return m_connection;
		}

		public IOException getException() {
			return m_exception;
		}
	}

	/**
	 * Reads data from the socket and passes it on to the listeners.
	 */
	@Override
	public void run() {
		int ret_read;
		// The iterator is a snapshot of the copy-on-write list, so a listener added or removed
		// during a dispatch does not disturb it. It is re-created after each chunk so that later
		// registrations are seen by the next chunk.
		Iterator<TelnetDataReceiver> listeners = mListeners.iterator();
		
		try {

			// Receive data
			byte[] buff = new byte[2048];
			ret_read = 0;

			do {		
				// While getStream has handed the input stream to a caller, this thread polls once
				// per second instead of reading. This stops it from taking bytes meant for the
				// caller.
				if (!mReadFromSocket) {
					Log.d("TELNET","telnet rx thread going to sleep");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else {
					Log.d("TELNET","telnet rx thread waiting to read");
					ret_read = mInBuffer.read(buff);
					if (ret_read > 0) {
						byte[] input = new byte[ret_read];
						System.arraycopy(buff, 0, input, 0, ret_read);
						if (mIsRemoteConnection && RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected())
						{
							Log.d("telnet data in RAW", GeneralHelper.toHexString(input));
							mBuffer = BridgeEncryptionStrategy.getInstance().decrypt(input);							
						}
						else
						{
							// Without the bridge, bytes are turned into text with the platform
							// default charset.
							mBuffer = new String(input);
						}

						// send mBuffer to TelnetDataReceiver
						while(listeners.hasNext()){
							listeners.next().telnetDataReceived(mBuffer);
						}
						
						listeners = mListeners.iterator();
					}
				}
			}while(ret_read >= 0);
			
		} catch (IOException e) {
			e.printStackTrace();
		}	
		finally{
			
			DebugLog.getInstance().debugLog("Telnet rx thread telnet got disconnected");
			
			mBuffer = "";
			
	        // telnet got disconnected inform listeners
			while(listeners.hasNext()){
				listeners.next().onTelnetDisconnected();
			}	
			
		}
	}

	/**
	 * Gets the socket's InputStream
	 * 
	 * @return The socket's InputStream, null if exception encountered
	 */
	public InputStream getStream() {
	
		InputStream stream = null;
		DebugLog.getInstance().debugLog("Telnet getStream");

		try {
			// Reading is paused before isConnected and restored only if the test fails. On success
			// the caller owns the input stream until goBackToWork re-enables reading.
			mReadFromSocket = false;
			
			//check if connected, restore reading from the socket if not
			if (!isConnected())
			{
				mReadFromSocket = true;
			}
			else
			{														
				// The caller's reads on the returned stream give up after 20 s instead of blocking
				// forever.
				mTelnetSocket.setSoTimeout(20000);					
				stream = mTelnetSocket.getInputStream();
				
			}		
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return stream;		
	}
	
	public void goBackToWork() {	
		
		DebugLog.getInstance().debugLog("Telnet goBackToWork");
		if (mTelnetSocket != null)
		{
			try {
				// This restores the blocking reads that the receiver loop expects after getStream
				// set a 20 s timeout.
				mTelnetSocket.setSoTimeout(0);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		mReadFromSocket = true;
	}	
	
	public boolean isRemoteConnection()
	{
		return mIsRemoteConnection;
	}
}
