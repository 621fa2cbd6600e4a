/*
 * XML reply that adds a required NewExpirationDate to the inherited TokenStatus; the date is kept
 * as raw text and not parsed here.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddCustomerManagedFeatureResponse")
public class AddCustomerManagedFeatureResponse extends BaseResponse {
    @Element
    public String NewExpirationDate;
}
