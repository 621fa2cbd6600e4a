/*
 * Tests GeneralHelper.isBitOn on binary strings. Positions count from 1 at the rightmost
 * character: in "00100" only position 3 is on, and in "100100" position 6 is the leftmost '1'.
 * Positions past the string's length, such as 6 or 8 for "00100", return false.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.GeneralHelper;

import junit.framework.TestCase;

public class GeneralHelperTestCase extends TestCase{
	
	public void testBitOnInBinary(){
		
		assertEquals(false, GeneralHelper.isBitOn("00000100", 1));
		assertEquals(false, GeneralHelper.isBitOn("00100", 2));
		assertEquals(true, GeneralHelper.isBitOn("00100", 3));
		assertEquals(false, GeneralHelper.isBitOn("00100", 4));
		assertEquals(false, GeneralHelper.isBitOn("00100", 5));
		assertEquals(false, GeneralHelper.isBitOn("00100", 6));
		assertEquals(true, GeneralHelper.isBitOn("100100", 6));
		assertEquals(false, GeneralHelper.isBitOn("00100", 8));

		
	}
	
}
