/*
 * Reply that gives an endpoint as IpAddress and Port, plus Key and BridgeToken strings. All four
 * elements are required.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class InitiateTcpBridgeResponse extends BaseResponse {
	@Element
	public String IpAddress;
	@Element
	public int Port;
	@Element
	public String Key;
	@Element
	public String BridgeToken;
}
