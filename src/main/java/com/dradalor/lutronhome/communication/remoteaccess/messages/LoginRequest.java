/*
 * Logged-out credential request holding Username, Password and a RememberMe flag, all required,
 * along with the inherited device fields.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "LoginRequest")
public class LoginRequest extends BaseLoggedOutRequest {
    @Element
    public String Username;
    @Element
    public String Password;
    @Element
    public boolean RememberMe;
}
