/*
 * Checks how QSTelnetParsingStrategy.parseHvacSetpoints turns a comma-separated pair of setpoint
 * strings into a two-element int array, using the strategy obtained from getInstance().
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.manager.strategy.QSTelnetParsingStrategy;

import junit.framework.TestCase;

public class QSTelnetParsingStrategyTest extends TestCase {
 
       
        public void testParseHvacSetpoints() {
        	QSTelnetParsingStrategy strategy = QSTelnetParsingStrategy.getInstance();
        	
        	// Valid, normal case
        	int[] array = strategy.parseHvacSetpoints("73,75");
        	assertEquals(73, array[0]);
        	assertEquals(75, array[1]);
        	
        	// Valid, decimal values with 0's
        	array = strategy.parseHvacSetpoints("73.0,75.0");
        	assertEquals(73, array[0]);
        	assertEquals(75, array[1]);
        	
        	// Valid, < 0.5
        	array = strategy.parseHvacSetpoints("73.1,75");
        	assertEquals(73, array[0]);
        	assertEquals(75, array[1]);
        	
        	// Valid, decimal values
        	array = strategy.parseHvacSetpoints("73.3,75.4");
        	assertEquals(73, array[0]);
        	assertEquals(75, array[1]);
        	
        	// Valid, rounding up
        	array = strategy.parseHvacSetpoints("73,75.6");
        	assertEquals(73, array[0]);
        	assertEquals(76, array[1]);
        	     	
        	// Invalid, missing values 
        	array = strategy.parseHvacSetpoints("73");
        	assertEquals(0, array[0]);
        	assertEquals(0, array[1]);
        	
        	// Invalid, empty value
        	array = strategy.parseHvacSetpoints(",75");
        	assertEquals(0, array[0]);
        	assertEquals(0, array[1]);
        	
        	// Invalid, malformed values
        	array = strategy.parseHvacSetpoints("73.6.75.0");
        	assertEquals(0, array[0]);
        	assertEquals(0, array[1]);

        }
	
}
