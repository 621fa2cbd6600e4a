package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.AreaListPositionData;

import junit.framework.TestCase;

/**
 * Checks the getters and setters of the saved list scroll position.
 */
public class AreaPositionListDataTestCase extends TestCase {

    private AreaListPositionData testAreaListData;
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Constructor values 5 and 2 are overwritten by each setter test, so the tests do not
        // check the constructor arguments.
        testAreaListData = new AreaListPositionData(5, 2);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    //Check to see if the Area List Position Data is not null.
    public void testAreaListPositionDataNotNull(){
        assertNotNull(testAreaListData);
    }
    
    //Check to get and set the first visible position of the area list.
    public void testGetSetFirstPosition(){
        testAreaListData.setFirstVisibleAreaListPosition(4);
        assertEquals(4, testAreaListData.getFirstVisibleAreaListPosition());
    }
    
    //Check to get and Set the Top position of the area list.
    public void testGetSetTopPosition(){
        testAreaListData.setTopPositionofAreaList(2);
        assertEquals(2, testAreaListData.getTopPositionofAreaList());
    }

}
