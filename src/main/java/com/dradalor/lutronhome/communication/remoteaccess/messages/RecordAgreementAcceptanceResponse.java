/*
 * Reply with no fields beyond the inherited TokenStatus; it carries no @Root annotation.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

public class RecordAgreementAcceptanceResponse extends BaseResponse {
}
