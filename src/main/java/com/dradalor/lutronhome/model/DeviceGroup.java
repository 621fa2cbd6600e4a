/*
 * Groups devices and keeps them ordered by gang position as they are added.
 */
package com.dradalor.lutronhome.model;

import java.util.Collections;
import java.util.Comparator;

public class DeviceGroup extends DradalorDomainObject {

	private final DevicesList devices = new DevicesList();

	public DeviceGroup(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.DeviceGroup, name);
	}

	public DevicesList getDevices() {
		return devices;
	}

    public void addDevice(Device newDevice) {
    	devices.add(newDevice);
        // Re-sorted after every add; Collections.sort is stable, so devices with equal gang
        // positions keep their insertion order.
        Collections.sort(devices, new DeviceSort());
    }

    private class DeviceSort implements Comparator<Device> {
        @Override
        public int compare(Device object1, Device object2) {
        
        	// Ascending by gang position: positions 1 and 3 give -1.
        	return (object1.getGangPosition()>object2.getGangPosition()) ? 1 : ((object1.getGangPosition()<object2.getGangPosition()) ? -1 : 0);
        }
    }

}
