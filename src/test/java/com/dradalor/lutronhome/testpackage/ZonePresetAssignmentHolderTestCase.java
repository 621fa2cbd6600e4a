/*
 * Tests ZonePresetAssignmentHolder, which holds one Zone, ShadeGroup or Device and reports an
 * integration id. An id can be set directly, and setting an object is expected to make
 * getDOIntegrationId return that object's id and getDradalorDO return the object itself, each new
 * object replacing the last.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

import junit.framework.TestCase;

public class ZonePresetAssignmentHolderTestCase extends TestCase {

	private ZonePresetAssignmentHolder testZonePresetAssignmentHolderObj;
	
	@Override
	protected void setUp() throws Exception {
		testZonePresetAssignmentHolderObj = new ZonePresetAssignmentHolder();
		super.setUp();
	}

	public void testZonePresetAssignmentHolderNotNull() {
		assertNotNull(testZonePresetAssignmentHolderObj);
	}
		
	public void testTestDoIntegrationID() {
		// Direct setting with no object attached is expected to return the same value, 23.
		testZonePresetAssignmentHolderObj.setDOIntegrationId(23);
		int retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		
		assertEquals(23, retVal);
	}
	
	public void testDradalorDO(){
		Zone zoneObj = new Zone(null, "Zone Obj 1");
		zoneObj.setIntegrationId(12);
		
		testZonePresetAssignmentHolderObj.setDradalorDO(zoneObj);
		int retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		
		assertEquals(12, retVal);
		
		Zone retrievedObj = (Zone)testZonePresetAssignmentHolderObj.getDradalorDO();
		retVal = retrievedObj.getIntegrationId();
		assertEquals(12, retVal);
		
		ShadeGroup shadeGrpObj = new ShadeGroup(null, "Shade Group Obj 1");
		shadeGrpObj.setIntegrationId(14);
		
		// Replacing the zone with a shade group must change the reported id from 12 to 14, so a
		// holder keeping the first object would fail here.
		testZonePresetAssignmentHolderObj.setDradalorDO(shadeGrpObj);
		retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		
		assertEquals(14, retVal);
		
		// The cast succeeds only if getDradalorDO returns the object last set; a stale Zone would
		// throw ClassCastException.
		ShadeGroup retrievedShadeObj = (ShadeGroup)testZonePresetAssignmentHolderObj.getDradalorDO();
		retVal = retrievedShadeObj.getIntegrationId();
		assertEquals(14, retVal);
		
		Device deviceObj = new Device(null, "Device Obj 1");
		deviceObj.setIntegrationId(16);
		
		testZonePresetAssignmentHolderObj.setDradalorDO(deviceObj);
		retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		
		assertEquals(16, retVal);
		
		Device retrievedDeviceObj = (Device)testZonePresetAssignmentHolderObj.getDradalorDO();
		retVal = retrievedDeviceObj.getIntegrationId();
		assertEquals(16, retVal);
	}
}
