/*
 * Logged-in request with one required Email element next to SessionToken and CustomerId.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UpdateEmailRequest")
public class UpdateEmailRequest extends BaseRequest {
    @Element
    public String Email;
}
