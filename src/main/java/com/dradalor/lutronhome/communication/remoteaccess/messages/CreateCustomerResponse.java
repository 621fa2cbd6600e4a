/*
 * Sign-up reply. CustomerId and ErrorCode are required ints, while ErrorMessage, LoginName,
 * Password and ExpirationDate may be absent and then read as null.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CreateCustomerResponse")
public class CreateCustomerResponse extends BaseResponse {
    @Element
    public int CustomerId;
    @Element
    public int ErrorCode;
    @Element(required = false)
    public String ErrorMessage;
    @Element(required = false)
    public String LoginName;
    @Element(required = false)
    public String Password;
    @Element(required = false)
    public String ExpirationDate;
}
