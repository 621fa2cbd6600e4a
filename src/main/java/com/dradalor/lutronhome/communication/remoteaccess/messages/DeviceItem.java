/*
 * One entry of GetDeviceListResponse.DevicesList. All four elements, Partition included, are
 * required.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class DeviceItem 
{
	@Element
	public int DeviceId;
	@Element
	public String DeviceType;
	@Element
	public int Partition;
	@Element
	public String DeviceDescription;
}
