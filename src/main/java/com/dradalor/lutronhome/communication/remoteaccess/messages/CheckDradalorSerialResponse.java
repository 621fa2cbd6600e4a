/*
 * Reply with two required flags, SerialNumberFound and AssociatedWithCustomer. Reading fails if
 * either element is missing.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class CheckDradalorSerialResponse extends BaseResponse {
    @Element
    public boolean SerialNumberFound;
    @Element
    public boolean AssociatedWithCustomer;
}
