package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.ProcessorDiscoveryData;

import junit.framework.TestCase;

/**
 * The Class ProcessorDiscoveryDataTestCase.
 */
public class ProcessorDiscoveryDataTestCase extends TestCase {

	/** The test object. */
	private ProcessorDiscoveryData testDiscoveryData;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		// Each test gets a fresh instance, so values set in one test do not carry into the next.
		testDiscoveryData = new ProcessorDiscoveryData();
		super.setUp();
	}

	/**
	 * Test processor discovery data is initialized.
	 */
	public void testProcessorDiscoveryDataNotNull() {
		assertNotNull(testDiscoveryData);
	}

	/**
	 * Test mac address.
	 */
	public void testMacAddress() {
		// The five-group MAC value is stored and returned unchanged, and no format check on the
		// address is asserted.
		testDiscoveryData.setMacAddress("AS:ER:FG:YU:CV");
		assertEquals("AS:ER:FG:YU:CV", testDiscoveryData.getMacAddress());
	}

	/**
	 * Test product family.
	 */
	public void testProductFamily() {
		testDiscoveryData.setProductFamily("Gulliver");
		assertEquals("Gulliver", testDiscoveryData.getProductFamily());
	}

	/**
	 * Test product type.
	 */
	public void testProductType() {
		testDiscoveryData.setProductType("Processor");
		assertEquals("Processor", testDiscoveryData.getProductType());
	}

	/**
	 * Test ip address.
	 */
	public void testIPAddress() {
		testDiscoveryData.setIpAddress("192.168.105.112");
		assertEquals("192.168.105.112", testDiscoveryData.getIpAddress());
	}

	/**
	 * Test code version.
	 */
	public void testCodeVersion() {
		testDiscoveryData.setCodeVersion("3.1.4");
		assertEquals("3.1.4", testDiscoveryData.getCodeVersion());
	}

	/**
	 * Test device type.
	 */
	public void testDeviceType() {
		// Device type is an int here, unlike the string-typed product family and product type.
		testDiscoveryData.setDeviceType(1);
		assertEquals(1, testDiscoveryData.getDeviceType());
	}

	/**
	 * Test telnet port.
	 */
	public void testTelnetPort() {
		// The port numbers used are plain round-trip values, so the pairing of port with protocol
		// is not checked.
		testDiscoveryData.setTelnetPort(80);
		assertEquals(80, testDiscoveryData.getTelnetPort());
	}

	/**
	 * Test ftp port.
	 */
	public void testFTPPort() {
		// Port 23 is only a stored value here, and nothing ties it to the FTP service.
		testDiscoveryData.setFtpPort(23);
		assertEquals(23, testDiscoveryData.getFtpPort());
	}

}
