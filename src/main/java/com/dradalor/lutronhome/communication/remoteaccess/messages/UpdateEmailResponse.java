/*
 * Reply with a required Success flag and an optional ErrorMessage that is null when absent. The
 * class has no @Root annotation.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;

public class UpdateEmailResponse extends BaseResponse {
    @Element
    public boolean Success;
    @Element(required = false)
    public String ErrorMessage;
}
