/*
 * Tests the LED model. setUp builds one with a null parent and component id 81, and the test reads
 * 81 back, then replaces it with 82.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.LED;

import junit.framework.TestCase;

public class LedTestCase extends TestCase {

	private LED testLedObj;

	@Override
	protected void setUp() throws Exception {
		testLedObj = new LED(null, 81);
		super.setUp();
	}

	public void testLEDNotNull() {
		assertNotNull(testLedObj);
	}

	public void testComponentID() {
		int retrievedVal = testLedObj.getComponentID();
		assertEquals(true, 81 == retrievedVal);
		testLedObj.setComponentID(82);
		retrievedVal = testLedObj.getComponentID();
		assertEquals(true, 82 == retrievedVal);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
