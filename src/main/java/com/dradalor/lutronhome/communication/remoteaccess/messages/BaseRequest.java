/*
 * Session fields, both required, inherited as child elements by logged-in requests such as
 * GetDeviceListRequest.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;

public class BaseRequest {
    @Element
    public String SessionToken;
    @Element
    public int CustomerId;
}
