/*
 * Reply with a required Success flag. ErrorMessage is optional and stays null when the element is
 * omitted.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ChangePasswordResponse extends BaseResponse {
    @Element
    public boolean Success;
    @Element(required = false)
    public String ErrorMessage;
}
