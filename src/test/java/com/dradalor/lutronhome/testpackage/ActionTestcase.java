package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Preset;

import junit.framework.TestCase;

/**
 * Covers setting the action type, the type checks and adding presets on Action.
 */
public class ActionTestcase extends TestCase {

    private Action   testActionObj;
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // A null parent is enough for these checks.
        testActionObj = new Action(null, "SampleTestAction");
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    //Test case to ensure, Action Object is not Null.
    public void testActionDONotNil(){
        assertNotNull(testActionObj);
    }
    
    //Test case to ensure, Action Type is assigning properly.
    public void testActionTypeForActionDomainObject(){
        testActionObj.setActionType(ActionType.PRESS);
        assertEquals(ActionType.PRESS, testActionObj.getActionType());
    }
    
    //Test case to ensure, Action Type assigned to the Object is Press.
    public void testPressActionTypeForActionDomainObject(){
        testActionObj.setActionType(ActionType.PRESS);
        assertEquals(true, testActionObj.isPressAction());
    }
    
    //Test case to ensure, Action Type assigned to the Object is Release.
    public void testReleaseActionTypeForActionDomainObject(){
        testActionObj.setActionType(ActionType.RELEASE);
        assertEquals(true, testActionObj.isReleaseAction());
    }
    
    //Test case to ensure, Action Type assigned to the Object is Hold.
    public void testHoldActionTypeForActionDomainObject(){
        testActionObj.setActionType(ActionType.HOLD);
        assertEquals(true, testActionObj.isHoldAction());
    }
    
    //Test case to ensure, Action Type assigned to the Object is DoubleTap.
    public void testDoubleTapActionTypeForActionDomainObject(){
        testActionObj.setActionType(ActionType.DOUBLETAP);
        assertEquals(true, testActionObj.isDoubleTapAction());
    }
    
    //Test case to ensure, Preset is being added to the Action properly.
    public void testPresetAdditionInActionDO(){
        Preset testPresetObj = new Preset(testActionObj, "SampleTestPreset");
        testActionObj.addPreset(testPresetObj);
        assertNotNull(testActionObj.getPresets());
        // The preset's parent is the same action it is then added to; index 0 is checked because
        // the list starts empty.
        assertEquals("Name does not matches. Hence Error with Adding of the Presets in the Action Object.", testActionObj.getPresets().get(0).getName(), "SampleTestPreset");
    }

}
