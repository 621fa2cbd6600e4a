/*
 * Logged-out request that names only the LoginName, sent with the device fields from
 * BaseLoggedOutRequest.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ForgotPasswordRequest")
public class ForgotPasswordRequest extends BaseLoggedOutRequest {
    @Element
    public String LoginName;
}
