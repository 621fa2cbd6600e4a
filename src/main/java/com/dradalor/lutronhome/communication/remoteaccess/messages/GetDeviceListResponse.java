/*
 * Reply describing one unit: a required description, time zone and panel type, plus a required
 * DevicesList of DeviceItem entries. A missing list makes reading fail.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class GetDeviceListResponse extends BaseResponse {
	@Element
	public String UnitDescription;
	@Element
	public String ZoneInfoTimeZone;
	@Element
	public String PanelType;
	@ElementList
	public List<DeviceItem> DevicesList;
}
