package com.dradalor.lutronhome.communication.remoteaccess.messages;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * DradalorSystems is null, not empty, when the reply omits it.
 */
@Root
public class GetDradalorInfoResponse extends BaseResponse {
    @ElementList(required = false)
    public List<DradalorSystemItem> DradalorSystems;
}
