/*
 * Request sent without a session that extends BaseLoggedOutRequest and asks about a SerialNumber
 * together with a ProjectGuid. Both elements are required.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CheckDradalorSerialRequest")
public class CheckDradalorSerialRequest extends BaseLoggedOutRequest {
    @Element
    public String SerialNumber;
    @Element
    public String ProjectGuid;
}
