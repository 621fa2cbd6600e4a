/*
 * Postal address element that AddressWithName extends. Every part except Street2 is required, so
 * reading fails if any other child element is absent.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Address")
public class Address {
    @Element
    public String Street1;
    @Element(required = false)
    public String Street2;
    @Element
    public String City;
    @Element
    public String State;
    @Element
    public String Zip;
    @Element
    public String CountryId;
}
