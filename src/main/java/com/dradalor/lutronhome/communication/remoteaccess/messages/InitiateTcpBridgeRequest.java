/*
 * Logged-in request that names its target by a required int DeviceId.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "InitiateTcpBridgeRequest")
public class InitiateTcpBridgeRequest extends BaseRequest {
    @Element
    public int DeviceId;
}
