/*
 * Each test gets a new, empty list from setUp. The groups are created with a null parent, and they
 * are identified only by name when read back. Index 0 must hold the first group added and index 1
 * the second.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDOList;

import junit.framework.TestCase;

/**
 * Checks that DradalorDOList keeps groups in insertion order and returns them by index.
 */
public class DeviceGroupListTestCase extends TestCase {

	private DradalorDOList<DeviceGroup> testDeviceGroupList;
	
	@Override
	protected void setUp() throws Exception {
		testDeviceGroupList = new DradalorDOList<DeviceGroup>();
		super.setUp();
	}

	public void testDeviceGroupListNotNull() {
		assertNotNull(testDeviceGroupList);
	}
	
	public void testDeviceForDeviceGroupList() {
		
		DeviceGroup deviceGroup1 = new DeviceGroup(null, "Keypad Device Group");
		DeviceGroup deviceGroup2 = new DeviceGroup(null, "TableTop Device Group");
		
		testDeviceGroupList.add(deviceGroup1);
		testDeviceGroupList.add(deviceGroup2);
		
		assertEquals("Keypad Device Group", testDeviceGroupList.get(0).getName());
		assertEquals("TableTop Device Group", testDeviceGroupList.get(1).getName());
		
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
