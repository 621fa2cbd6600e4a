/*
 * Tests DeviceTypes.getDeviceType, which maps a constant's name string to the constant. Six
 * supported names map to their own constants. A null input yields null. Any other string,
 * including the empty one, yields UNKNOWN instead of null, which is why the not-null test also
 * passes for those inputs.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant.DeviceTypes;

import junit.framework.TestCase;

public class DeviceTypeTestCase extends TestCase {
    public void testGetDeviceTypeNotNull() throws Exception {
        assertNotNull(DeviceTypes.getDeviceType("SEETOUCH_KEYPAD"));
        assertNotNull(DeviceTypes.getDeviceType("PICO_KEYPAD"));
        assertNotNull(DeviceTypes.getDeviceType("GRAFIK_EYE_QS"));
        assertNotNull(DeviceTypes.getDeviceType("DYNAMIC_KEYPAD"));
        assertNotNull(DeviceTypes.getDeviceType("")); // Empty String
    }

    public void testGetDeviceTypeNull() throws Exception {
        assertNull(DeviceTypes.getDeviceType(null));
    }

    public void testGetDeviceTypeSupported() throws Exception {
        assertEquals(DeviceTypes.SEETOUCH_KEYPAD, DeviceTypes.getDeviceType("SEETOUCH_KEYPAD"));
        assertEquals(DeviceTypes.GRAFIK_EYE_QS, DeviceTypes.getDeviceType("GRAFIK_EYE_QS"));
        assertEquals(DeviceTypes.HWI_SEETOUCH_KEYPAD, DeviceTypes.getDeviceType("HWI_SEETOUCH_KEYPAD"));
        assertEquals(DeviceTypes.PALLADIOM_KEYPAD, DeviceTypes.getDeviceType("PALLADIOM_KEYPAD"));
        assertEquals(DeviceTypes.SEETOUCH_TABLETOP_KEYPAD, DeviceTypes.getDeviceType("SEETOUCH_TABLETOP_KEYPAD"));
        assertEquals(DeviceTypes.PICO_KEYPAD, DeviceTypes.getDeviceType("PICO_KEYPAD"));
    }

    public void testGetDeviceTypeUnsupported() throws Exception {
        // DYNAMIC_KEYPAD is passed as a string but is not among the names that map to their own
        // constant, so it falls back to UNKNOWN.
        assertEquals(DeviceTypes.UNKNOWN, DeviceTypes.getDeviceType("DYNAMIC_KEYPAD"));
        assertEquals(DeviceTypes.UNKNOWN, DeviceTypes.getDeviceType(""));
    }
}
