/*
 * XML request body that sends an AddOn string and a nested PaymentInformation element along with
 * the SessionToken and CustomerId inherited from BaseRequest.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddCustomerManagedFeatureRequest")
public class AddCustomerManagedFeatureRequest extends BaseRequest {
    @Element
    public String AddOn;
    @Element
    public PaymentInformation PaymentInfo;
}
