/*
 * Logged-in request that carries both the new password and the current password as required plain
 * string elements.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ChangePasswordRequest")
public class ChangePasswordRequest extends BaseRequest {
    @Element
    public String NewPassword;
    @Element
    public String CurrentPassword;
}
