/*
 * Reply with a single required integer ResultCode, which this class leaves uninterpreted.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MergeLoginsResponse extends BaseResponse {
    @Element
    public int ResultCode;
}
