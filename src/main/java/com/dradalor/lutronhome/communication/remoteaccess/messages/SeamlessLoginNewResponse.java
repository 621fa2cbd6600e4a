/*
 * Empty subclass of BaseLoginResponse, so it maps exactly the shared login reply fields under its
 * own root.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Root;

@Root
public class SeamlessLoginNewResponse extends BaseLoginResponse {
}
