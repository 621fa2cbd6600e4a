/*
 * Checks RankCalculator.calculateRank against fixed results; Double.equals demands exact matches,
 * so the method must return values already rounded to six decimal places, such as 2.571429 for (1,
 * 5).
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.tracking.RankCalculator;

import junit.framework.TestCase;

public class RankCalculatorTestCase extends TestCase {

	public void testRankCalculatorSimple() {
		assertEquals(Double.valueOf(2.571429), Double.valueOf(RankCalculator.calculateRank(1,5)));
	}

	public void testRankCalculatorAdvanced() {
		assertEquals(Double.valueOf(160.714286), Double.valueOf(RankCalculator.calculateRank(10,14)));
		assertEquals(Double.valueOf(5.142857), Double.valueOf(RankCalculator.calculateRank(8,2)));
	}
	

}
