/*
 * Request made while logged in, carrying one required SerialNumber element next to the inherited
 * SessionToken and CustomerId.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddDradalorDeviceRequest")
public class AddDradalorDeviceRequest extends BaseRequest {
    @Element
    public String SerialNumber;
}
