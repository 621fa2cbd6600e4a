/*
 * One entry of GetDradalorInfoResponse.DradalorSystems, describing a system's identifiers,
 * connection state and local network endpoint. Only TelnetUser, TelnetPass and ProjectName are
 * optional.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class DradalorSystemItem {
	@Element
	public int DeviceId;
	@Element
	public String Guid;
	@Element
	public int CustomerId;
	@Element
	public Boolean IsConnected;
	@Element
	public String LocalAddress;
	@Element
	public int LocalPort;
	@Element(required = false)
	public String TelnetUser;
	@Element(required = false)
	public String TelnetPass;
	@Element
	public int SystemTypeId;
	/**
	 * Kept as raw text; no date parsing happens here.
	 */
	@Element
	public String DradalorRemoteAccessExpirationDate;
	@Element(required = false)
	public String ProjectName;
	@Element
	public String RepeaterMac;
}
