/*
 * Reply whose required Agreements list of AgreementItem entries must be present, unlike the
 * optional list in GetDradalorInfoResponse.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class GetRequiredAgreementsResponse extends BaseResponse {
    @ElementList
    public List<AgreementItem> Agreements;
}
