/*
 * One legal agreement entry read from GetRequiredAgreementsResponse. Its AgreementType, Version
 * and Culture have the same names and types as the fields sent back in
 * RecordAgreementAcceptanceRequest.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AgreementItem {
    @Element
    public int AgreementType;
    @Element
    public int Version;
    @Element
    public String Culture;
    @Element
    public String AgreementText;
}
