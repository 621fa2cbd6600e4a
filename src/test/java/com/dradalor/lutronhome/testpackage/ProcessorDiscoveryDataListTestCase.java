/*
 * Exercises ProcessorDiscoveryDataList with JUnit 3: setUp builds a fresh empty list before each
 * test method, so entries added in one test never reach another.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorDiscoveryDataList;

import junit.framework.TestCase;

/**
 * The Class ProcessorDiscoveryDataListTestCase.
 */
public class ProcessorDiscoveryDataListTestCase extends TestCase {

	/** The test discovered list. */
	private ProcessorDiscoveryDataList testDiscoveredList;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		testDiscoveredList = new ProcessorDiscoveryDataList();
		super.setUp();
	}

	/**
	 * Test processor discovered data list.
	 */
	public void testProcessorDiscoveredDataList() {
		assertNotNull(testDiscoveredList);
	}

	/**
	 * Test addition of processor data list.
	 */
	public void testAdditionOfProcessorDataList() {
		// Each entry sets only its MAC and IP address strings; every other field keeps whatever
		// default ProcessorDiscoveryData gives it.
		ProcessorDiscoveryData discoveredData1 = new ProcessorDiscoveryData();
		discoveredData1.setMacAddress("AS:DF:ER:YU");
		discoveredData1.setIpAddress("203.0.113.23");
		ProcessorDiscoveryData discoveredData2 = new ProcessorDiscoveryData();
		discoveredData2.setMacAddress("PO:SD:ER:VB");
		discoveredData2.setIpAddress("192.168.105.232");
		ProcessorDiscoveryData discoveredData3 = new ProcessorDiscoveryData();
		discoveredData3.setMacAddress("LK:IU:MN:ER");
		discoveredData3.setIpAddress("192.168.105.123");
		testDiscoveredList.add(discoveredData1);
		testDiscoveredList.add(discoveredData2);
		testDiscoveredList.add(discoveredData3);
		// Only the list reference is checked, so this passes whatever add does with the three
		// entries; size, order and duplicates are not verified.
		assertNotNull(testDiscoveredList);
	}
}
