/*
 * Common body of the login replies LoginNewResponse and SeamlessLoginNewResponse, which each add
 * their own @Root. LoginResult, ClientVersionStatus and DefaultCustomerId are required, and every
 * other element may be absent.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class BaseLoginResponse {
    @Element
    public String LoginResult;
    @Element
    public String ClientVersionStatus;
    @Element(required = false)
    public String NewVersionDownloadUrl;
    /**
     * When this element is missing the field reads as false, the same as an explicit false.
     */
    @Element(required = false)
    public boolean HasAcceptedLegalAgreements;
    @Element(required = false)
    public String LegalAgreementsMessage;
    /**
     * Null rather than empty when the reply has no CustomerPermissions element.
     */
    @ElementList(required = false)
    public List<CustomerPermissionItem> CustomerPermissions;
    @Element
    public int DefaultCustomerId;
    @Element(required = false)
    public String SessionToken;
    @Element(required = false)
    public String ZoneInfoTimeZone;
    @Element(required = false)
    public String AccountSetupUrl;
    @Element(required = false)
    public String InsufficientServicePlanMessage;
}
