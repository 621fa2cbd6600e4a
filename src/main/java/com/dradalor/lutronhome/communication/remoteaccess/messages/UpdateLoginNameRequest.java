/*
 * Logged-in request that sends the new name in a required element named Login, after its field.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UpdateLoginNameRequest")
public class UpdateLoginNameRequest extends BaseRequest {
    @Element
    public String Login;
}
