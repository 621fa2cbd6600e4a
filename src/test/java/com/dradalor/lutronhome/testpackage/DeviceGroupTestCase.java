/*
 * Tests a DeviceGroup built with a null parent in setUp. Three keypad devices are created with the
 * group as their parent, then added through addDevice. getDevices must return them in the order
 * they were added, checked by name.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant.DeviceTypes;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;

import junit.framework.TestCase;

public class DeviceGroupTestCase extends TestCase {

	private DeviceGroup testDeviceGroup;
	
	@Override
	protected void setUp() throws Exception {
		testDeviceGroup = new DeviceGroup(null, "Test Device Group");
		super.setUp();
	}

	public void testDeviceGroupNotNull() {
		assertNotNull(testDeviceGroup);
	}
	
	public void testDevicesForDeviceGroup() {	
		
		Device device1 = new Device(testDeviceGroup, "Keypad 1");
		device1.setDeviceType(DeviceTypes.SEETOUCH_KEYPAD);
		// Gang positions 0, 1 and 2 match the add order, so the asserts by index would also hold
		// if the list were ordered by gang position.
		device1.setGangPosition(0);
		
		Device device2 = new Device(testDeviceGroup, "Keypad 2");
		device2.setDeviceType(DeviceTypes.SEETOUCH_KEYPAD);
		device2.setGangPosition(1);
		
		Device device3 = new Device(testDeviceGroup, "Keypad 3");
		device3.setDeviceType(DeviceTypes.SEETOUCH_KEYPAD);
		device3.setGangPosition(2);
		
		testDeviceGroup.addDevice(device1);
		testDeviceGroup.addDevice(device2);
		testDeviceGroup.addDevice(device3);
		
		assertNotNull(testDeviceGroup.getDevices());
		assertEquals("Keypad 1", testDeviceGroup.getDevices().get(0).getName());
		assertEquals("Keypad 2", testDeviceGroup.getDevices().get(1).getName());
		assertEquals("Keypad 3", testDeviceGroup.getDevices().get(2).getName());

	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
