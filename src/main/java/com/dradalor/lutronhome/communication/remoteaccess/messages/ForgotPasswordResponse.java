/*
 * Reply carrying a required integer ResultCode next to the inherited TokenStatus; this class does
 * not interpret the codes.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ForgotPasswordResponse extends BaseResponse {
    @Element
    public int ResultCode;
}
