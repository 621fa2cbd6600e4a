/*
 * Exercises HVACHelper's static temperature helpers: the Fahrenheit-to-Celsius conversion and the
 * one-step offsets used to raise or lower a setpoint. Each assertion pairs an input with the value
 * the helper must return.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.HVACHelper;

import junit.framework.TestCase;

// Verification for HVACHelper class
public class HvacFunctionalTest extends TestCase {
	/**
	 * Passed as the units argument so the conversion runs. The last check uses 1, which must
	 * return the input unchanged.
	 */
	private static final int NOT_FAHRENHEIT = -1;

	// Verify convertFromFToCIfNeeded(int, int)
	public void testFToCConversion() {
		int tempInF = 32;
		int tempInC = HVACHelper.convertFromFToCIfNeeded(NOT_FAHRENHEIT, tempInF);
		assertEquals(0, tempInC);

		tempInF = 22;
		tempInC = HVACHelper.convertFromFToCIfNeeded(NOT_FAHRENHEIT, tempInF);
		// 22°F is about -5.56°C. Truncation toward zero would give -5, so the expected -6 requires
		// rounding to the nearest degree.
		assertEquals(-6, tempInC);

		tempInF = 87;
		tempInC = HVACHelper.convertFromFToCIfNeeded(NOT_FAHRENHEIT, tempInF);
		// 87°F is about 30.56°C, which rounds up to 31.
		assertEquals(31, tempInC);

		tempInF = 56;
		assertEquals(tempInF, HVACHelper.convertFromFToCIfNeeded(1, tempInF));
	}

	// Verify plus and minus methods
	public void testOffsetConversion() {
		// getConvertedTempMinusOne(int, int)
		int tempInF = HVACHelper.getConvertedTempMinusOne(32,1);
		assertEquals(31, tempInF);

		tempInF =  HVACHelper.getConvertedTempMinusOne(87,-1 );
		assertEquals(86, tempInF);

		// getConvertedTempPlusOne(int, int)
		tempInF = HVACHelper.getConvertedTempPlusOne(32,1 );
		assertEquals(33, tempInF );

		tempInF = HVACHelper.getConvertedTempPlusOne(87,-1 );
		// With units -1, plus one on 87 must give 90, while minus one on 87 gives 86.
		assertEquals(90, tempInF );
	}
}
