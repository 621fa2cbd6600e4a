/*
 * Request with no fields of its own, so only the inherited session elements are sent.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Root;

@Root(name = "GetDeviceListRequest")
public class GetDeviceListRequest extends BaseRequest {}
