/*
 * Logged-in request that echoes an agreement's AgreementType, Version and Culture, the same fields
 * AgreementItem carries. All three are required.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RecordAgreementAcceptanceRequest")
public class RecordAgreementAcceptanceRequest extends BaseRequest {
    @Element
    public int AgreementType;
    @Element
    public int Version;
    @Element
    public String Culture;
}
