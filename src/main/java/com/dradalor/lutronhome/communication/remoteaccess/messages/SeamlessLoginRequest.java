/*
 * Logged-out request that carries a SeamlessLoginToken, the value LoginNewResponse may return,
 * along with the device fields.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SeamlessLoginRequest")
public class SeamlessLoginRequest extends BaseLoggedOutRequest {
    @Element
    public String SeamlessLoginToken;
}
