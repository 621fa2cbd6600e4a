/*
 * Nested XML wrapper inside CreateCustomerRequest that holds one required AddOnFeatureEnum string.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Addons")
public class Addons {
    @Element
    public String AddOnFeatureEnum;
}
