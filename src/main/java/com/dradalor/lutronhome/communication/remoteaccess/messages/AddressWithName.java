/*
 * Extends Address with name fields. Simple also maps the inherited street fields, so one element
 * holds both sets. CompanyName and Title are optional.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddressWithName")
public class AddressWithName extends Address {
    @Element
    public String FirstName;
    @Element
    public String LastName;
    @Element(required = false)
    public String CompanyName;
    @Element(required = false)
    public String Title;
}
