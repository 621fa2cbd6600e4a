package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ProcessorSystem;

import junit.framework.TestCase;

public class ProcessorSystemTestCase extends TestCase {

	private ProcessorSystem testProcessorSystem;
	
	@Override
	protected void setUp() throws Exception {
		testProcessorSystem = new ProcessorSystem();
		super.setUp();
	}
	
	public void testURL()
	{
		testProcessorSystem.setUrl("http:\\\u000192.168.105.213\\DbXmlInfo");
		assertEquals("http:\\\u000192.168.105.213\\DbXmlInfo",testProcessorSystem.getUrl());
	}
	
	public void testTelnetPassword()
	{
		testProcessorSystem.setTelnetPassword("PASSWORD_PLACEHOLDER");
		assertEquals("PASSWORD_PLACEHOLDER", testProcessorSystem.getTelnetPassword());
	}
	
	public void testTelnetUsername()
	{
		testProcessorSystem.setTelnetUsername("admin");
		assertEquals("admin", testProcessorSystem.getTelnetUsername());
	}
	
	public void testTelnetPort()
	{
		testProcessorSystem.setTelnetPort(80);
		assertEquals(80, testProcessorSystem.getTelnetPort());
	}
	
	public void testName()
	{
		testProcessorSystem.setName("Test Processor System");
		assertEquals("Test Processor System",testProcessorSystem.getName());
	}
	
	public void testID()
	{
		testProcessorSystem.setID(23);
		assertEquals(23,testProcessorSystem.getID());
	}
	
	public void testFavoriteObjectPath()
	{
		testProcessorSystem.setFavoriteObjectPath("Floor\\Room\\Keypad");
		assertEquals("Floor\\Room\\Keypad",testProcessorSystem.getFavoriteObjectPath());
	}
	
	public void testFavoriteObjPageNum()
	{
		testProcessorSystem.setFavoriteObjectPageNum(2);
		assertEquals(2, testProcessorSystem.getFavoriteObjectPageNum());
	}
	
	public void testDradalorObjectType()
	{
		testProcessorSystem.setFavoriteObjectType(DradalorObjectType.ShadeGroup);
		assertEquals(DradalorObjectType.ShadeGroup, testProcessorSystem.getFavoriteObjectType());
	}
	
	public void testLastObjectPath()
	{
		testProcessorSystem.setLastStatePath("Floor\\Room\\Keypad");
		assertEquals("Floor\\Room\\Keypad", testProcessorSystem.getLastStatePath());
	}
	
	public void testLastObjPageNum()
	{
		testProcessorSystem.setLastStateObjectPageNum(2);
		assertEquals(2,testProcessorSystem.getLastStateObjectPageNum());
	}
	
	public void testLastObjectDradalorObjectType()
	{
		testProcessorSystem.setLastStateObjectType(DradalorObjectType.ShadeGroup);
		assertEquals(DradalorObjectType.ShadeGroup,testProcessorSystem.getLastStateObjectType());
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
