/*
 * Logged-in request that names a second login and its password, plus a required DeleteOtherLogin
 * flag.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MergeLoginsRequest")
public class MergeLoginsRequest extends BaseRequest {
    @Element
    public String OtherLoginName;
    @Element
    public String OtherPassword;
    @Element
    public boolean DeleteOtherLogin;
}
