/*
 * Required TokenStatus element shared by every reply class that extends this one.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;

public class BaseResponse {
    @Element
    public String TokenStatus;
}
