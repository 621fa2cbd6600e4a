/*
 * One customer entry in BaseLoginResponse.CustomerPermissions, holding a required list of
 * PermissionItem pairs. IsDemo is optional and reads as false when absent.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CustomerPermissionItem {
	@Element
	public int CustomerId;
	@Element
	public String UnitDescription;
	@Element
	public String ZoneInfoTimeZone;
	@Element(required = false)
	public boolean IsDemo;
	@ElementList
	public List<PermissionItem> Permissions;
}
