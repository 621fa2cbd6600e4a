/*
 * Login reply that extends BaseLoginResponse with one optional SeamlessLoginToken, which is null
 * when the element is omitted.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class LoginNewResponse extends BaseLoginResponse {
    @Element(required = false)
    public String SeamlessLoginToken;
}
