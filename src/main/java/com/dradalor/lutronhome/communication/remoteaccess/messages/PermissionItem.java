/*
 * One name/value permission pair. Both strings are required, so a pair with an empty value still
 * needs its element.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PermissionItem {
	@Element
	public String Permission;
	@Element
	public String PermissionValue;
}
