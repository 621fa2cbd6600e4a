/*
 * Logged-out sign-up request that gathers contact, login, equipment, package and payment details
 * plus two nested addresses. Every element except TimeZone is required.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CreateCustomerRequest")
public class CreateCustomerRequest extends BaseLoggedOutRequest {
    @Element
    public String PrimaryPhoneNumber;
    @Element
    public String PrimaryEmail;
    @Element
    public String EquipmentType;
    @Element
    public String EquipmentIdentifier;
    @Element
    public String DesiredLoginName;
    @Element
    public String DesiredPassword;
    @Element(required = false)
    public String TimeZone;
    /**
     * Written as one nested element that holds both the name fields and the inherited street
     * fields.
     */
    @Element
    public AddressWithName CustomerAddress;
    @Element
    public Address InstallationAddress;
    @Element
    public Addons Addons;
    @Element
    public int PackageId;
    @Element
    public PaymentInformation PaymentInfo;
}
