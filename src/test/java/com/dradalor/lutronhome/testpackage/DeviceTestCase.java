/*
 * Tests Device property round trips for integration ID and gang position. Setting a device type
 * must also set the family and the keypad flag. Each test works on a new device from setUp.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant.DeviceTypes;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;

import junit.framework.TestCase;

public class DeviceTestCase extends TestCase {

	private Device testDeviceObj;

	@Override
	protected void setUp() throws Exception {
		testDeviceObj = new Device(null,"TestDevice");
		super.setUp();
	}

	public void testDeviceNotNull() {
		assertNotNull(testDeviceObj);
	}

	public void testIntegrationID() {
		testDeviceObj.setIntegrationId(34);
		int retVal = testDeviceObj.getIntegrationId();
		assertEquals(34,retVal);
	}

	public void testDeviceType() {

		// The same device is given a new type four times, and each time the family follows.
		// SEETOUCH_KEYPAD gives WALLSEETOUCH, the tabletop keypad gives TABLETOPSEETOUCH,
		// GRAFIK_EYE_QS gives QSG and PICO_KEYPAD gives PICOCONTROL. All four count as keypads.
		testDeviceObj.setDeviceType(DeviceTypes.SEETOUCH_KEYPAD);
		assertEquals(DeviceTypes.SEETOUCH_KEYPAD, testDeviceObj.getDeviceType());
		assertEquals(DeviceFamily.WALLSEETOUCH , testDeviceObj.getDeviceFamily());
		assertEquals(true , testDeviceObj.isKeypad());

		testDeviceObj.setDeviceType(DeviceTypes.SEETOUCH_TABLETOP_KEYPAD);
		assertEquals(DeviceTypes.SEETOUCH_TABLETOP_KEYPAD, testDeviceObj.getDeviceType());
		assertEquals(DeviceFamily.TABLETOPSEETOUCH , testDeviceObj.getDeviceFamily());
		assertEquals(true , testDeviceObj.isKeypad());

		testDeviceObj.setDeviceType(DeviceTypes.GRAFIK_EYE_QS);
		assertEquals(DeviceTypes.GRAFIK_EYE_QS, testDeviceObj.getDeviceType());
		assertEquals(DeviceFamily.QSG , testDeviceObj.getDeviceFamily());
		assertEquals(true , testDeviceObj.isKeypad());

		testDeviceObj.setDeviceType(DeviceTypes.PICO_KEYPAD);
		assertEquals(DeviceTypes.PICO_KEYPAD, testDeviceObj.getDeviceType());
		assertEquals(DeviceFamily.PICOCONTROL , testDeviceObj.getDeviceFamily());
		assertEquals(true , testDeviceObj.isKeypad());
	}

	public void testGangPosition() {
		testDeviceObj.setGangPosition(2);
		assertEquals(2,testDeviceObj.getGangPosition());
	}

	public void testButtonForDevice(){

		Button buttonObj1 = new Button(null, "Button 1");
		Button buttonObj2 = new Button(null, "Button 2");
		Button buttonObj3 = new Button(null, "Button 3");

		testDeviceObj.addButton(buttonObj1);
		testDeviceObj.addButton(buttonObj2);
		testDeviceObj.addButton(buttonObj3);

		// Only checks that the button list exists, not its size or order.
		assertNotNull(testDeviceObj.getButtons());

	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
