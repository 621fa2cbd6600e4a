/*
 * XML reply in which any of the three elements may be missing.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AddDradalorDeviceResponse extends BaseResponse {
    /**
     * A missing DeviceId or ErrorCode reads as 0, so a zero the server sent cannot be told apart
     * from an absent element.
     */
    @Element(required = false)
    public int DeviceId;
    @Element(required = false)
    public int ErrorCode;
    @Element(required = false)
    public String ErrorMessage;
}
