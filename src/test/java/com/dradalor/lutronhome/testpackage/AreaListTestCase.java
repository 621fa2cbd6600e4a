package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDOList;

import junit.framework.TestCase;

/**
 * Checks that DradalorDOList keeps its areas in name order rather than in the order they were added.
 */
public class AreaListTestCase extends TestCase {

    private DradalorDOList<Area> testAreaList;
    
    @Override
    protected void setUp() throws Exception {
        // The list is created before super.setUp, which is fine here since TestCase.setUp does
        // nothing the list depends on.
        testAreaList = new DradalorDOList<Area>();
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    //Test case to check if the Area List Object is not null.
    public void testAreaListNotNull(){
        assertNotNull(testAreaList);
    }
    
    //Test case to check if the Area List is being added with the Area Objects properly. 
    public void testAreaAddition(){
        Area areaObj1 = new Area(null, "First Floor");
        Area areaObj2 = new Area(null, "Second Floor");
        Area areaObj3 = new Area(null, "Third Floor");
        Area areaObj4 = new Area(null, "Basement");
        
        testAreaList.add(areaObj1);
        testAreaList.add(areaObj2);
        testAreaList.add(areaObj3);
        testAreaList.add(areaObj4);
        
        // Added as First, Second, Third, Basement but read back alphabetically, so Basement comes
        // first.
        assertEquals("Basement", testAreaList.get(0).getName());
        assertEquals("First Floor", testAreaList.get(1).getName());
        assertEquals("Second Floor", testAreaList.get(2).getName());
        assertEquals("Third Floor", testAreaList.get(3).getName());
        
    }

}
