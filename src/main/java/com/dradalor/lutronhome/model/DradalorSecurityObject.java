/*
 * Base for lockable domain objects that pass their lock state to registered listeners. The first
 * listener added gets the current state and triggers one security-mode query over Telnet, skipped
 * in demo mode, whose command text each subclass supplies. Every later setLocked call pushes the
 * new state to all registered listeners.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorWeakSet;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

import java.util.Set;

public abstract class DradalorSecurityObject extends DradalorDomainObject implements DradalorIntegrationObject{
	
	protected static final String SECURITY_MODE_QUERY = ",0,1";
	private boolean locked = false;
	private boolean shouldSendQuery = true;
	private final Set<SecurityUpdateListener> securityUpdateListener = new DradalorWeakSet<SecurityUpdateListener>();
	
	public DradalorSecurityObject(DradalorDomainObject parent,
			DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}
	
	public void setLocked(boolean lock) {
		this.locked = lock;
		
		for(SecurityUpdateListener listener: this.securityUpdateListener) {
			listener.setIsLocked(isLocked());
		}
	}
	
	public boolean isLocked() {
		return this.locked;
	}
	
	public void addSecurityUpdateListener(SecurityUpdateListener listener) {
		this.securityUpdateListener.add(listener);
		listener.setIsLocked(isLocked());
		// The flag is cleared after the first listener, even in demo mode where nothing is sent,
		// so later listeners only receive the cached state and no fresh query.
		if(shouldSendQuery) {
			sendSecurityModeQuery();
			shouldSendQuery = false;
		}
	}

	public void removeSecurityUpdateListener(SecurityUpdateListener listener) {
		this.securityUpdateListener.remove(listener);
	}
	
	public void sendSecurityModeQuery() {
		if (!GUIManager.getInstance().isDemoMode()) 
			TelnetManager.getInstance().sendCommands(getSecurityModeQueryCommand());
	}
	
	protected abstract String getSecurityModeQueryCommand();
	
	
	public interface SecurityUpdateListener {
		public void setIsLocked(boolean locked);
	}

}
