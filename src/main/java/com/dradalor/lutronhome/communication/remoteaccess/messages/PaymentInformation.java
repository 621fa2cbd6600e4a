/*
 * Payment details nested in the sign-up and add-on requests. Every element except
 * PurchaseValidUntilDate is required.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PaymentInformation")
public class PaymentInformation {
    @Element
    public String ValidationData;
    @Element
    public String PaymentType;
    /**
     * Stored as a double, so amounts carry binary floating-point rounding; for example, 0.1 is not
     * held exactly.
     */
    @Element
    public double Amount;
    @Element
    public String Currency;
    @Element
    public String PaymentId;
    @Element
    public int PurchaseValidUntilSeconds;
    @Element(required = false)
    public String PurchaseValidUntilDate;
}
