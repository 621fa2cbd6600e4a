/*
 * Device and locale fields, all required, shared by requests sent without a session such as
 * LoginRequest and CreateCustomerRequest. The class has no @Root, so each subclass supplies the
 * root element and these fields become its children.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;

public class BaseLoggedOutRequest {
    @Element
    public String MobileDeviceType;
    @Element
    public String MobileDeviceModel;
    @Element
    public String MobileDeviceOsVersion;
    @Element
    public String MobileDeviceUid;
    @Element
    public String Culture;
    @Element
    public int ApplicationBuildNumber;
    @Element
    public String Haiku;
}
