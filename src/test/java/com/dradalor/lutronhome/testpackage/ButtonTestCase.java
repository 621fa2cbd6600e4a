/*
 * Unit tests for the Button model: setter and getter round trips, the LED and action-type flags,
 * and the edit type a button reports. That edit type depends on the button type, the app version,
 * the system type and the preset assignments. setUp builds a new Button with no parent before
 * every test. testEditTypeForButton registers a default ProcessorSystem and then calls testFor
 * once per case. testFor changes that system's type and the Project app version through
 * getInstance singletons, which setUp does not reset.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant.AssignmentTypes;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Button.ButtonEditTypes;
import com.dradalor.lutronhome.model.LED;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

import java.util.List;

import junit.framework.TestCase;

public class ButtonTestCase extends TestCase {
	/**
	 * Rebuilt by setUp before each test method, so a value set in one test never reaches another.
	 */
	private Button testButtonObj;

	@Override
	protected void setUp() throws Exception {
		testButtonObj = new Button(null, "Test Button");
		super.setUp();
	}

	public void testButtonObjNotNull() {
		assertNotNull(testButtonObj);
	}

	public void testComponentID() {
		testButtonObj.setComponentID(1234);
		int retrievedVal = testButtonObj.getComponentID();
		assertEquals(true, (1234 == retrievedVal));

	}

	public void testPrimaryActionType() {
		testButtonObj.setPrimaryActionType(3);
		assertEquals(3, testButtonObj.getPrimaryActionType());

	}

	public void testButtonType() {
		testButtonObj.setButtonType("SingleAction");
		assertEquals("SingleAction", testButtonObj.getButtonType());

	}
	public void testButtonEngraving() {

		testButtonObj.setEngraving("Light to 100 %");
		assertEquals("Light to 100 %", testButtonObj.getEngraving());
	}

	public void testHasLed() {
		LED ledObj = new LED(null,0);
		testButtonObj.setLED(ledObj);
		// Attaching an LED object is enough to make getHasLED report true, since no separate flag
		// is set.
		boolean retrievedVal = testButtonObj.getHasLED();
		assertEquals(true , retrievedVal);
		
	}

	public void testLED() {
		LED ledObj = new LED(null, 81);
		testButtonObj.setLED(ledObj);
		LED retrievedObj = testButtonObj.getLED();
		assertEquals(81, retrievedObj.getComponentID());
	}

	
	/**
	 * One action of each of the four ActionType values is added, so each of the four
	 * has…ActionType queries must then report true.
	 */
	public void testActionForButton(){
		Action actionObj = new Action(testButtonObj, "ActionObj1");
		actionObj.setActionType(ActionType.PRESS);
		
		Action actionObj2 = new Action(testButtonObj, "ActionObj2");
		actionObj2.setActionType(ActionType.HOLD);
		
		Action actionObj3 = new Action(testButtonObj, "ActionObj3");
		actionObj3.setActionType(ActionType.RELEASE);
		
		Action actionObj4 = new Action(testButtonObj, "ActionObj4");
		actionObj4.setActionType(ActionType.DOUBLETAP);
		
		testButtonObj.addAction(actionObj);
		testButtonObj.addAction(actionObj2);
		testButtonObj.addAction(actionObj3);
		testButtonObj.addAction(actionObj4);
		
		List<Action> actionList = testButtonObj.getActions();
		
		assertNotNull(actionList);
		assertEquals(true, testButtonObj.hasDoubleTapActionType());
		assertEquals(true, testButtonObj.hasHoldActionType());
		assertEquals(true, testButtonObj.hasPressActionType());
		assertEquals(true, testButtonObj.hasReleaseActionType());
		
	}
	
	/**
	 * testFor reads the default system back through SystemManager, so one must be registered
	 * first; otherwise its catch block fails the case.
	 */
	public void testEditTypeForButton()
	{
		ProcessorSystem system = new ProcessorSystem();
		system.setID(-1);
		SystemManager.getInstance().setAsDefault(system);
		
		// Versions 7.5.1 and 7.9.111 expect BUILD with build-type assignments and TWEAK with
		// tweak-type ones.
		testFor("SingleAction", ActionType.PRESS, "7.5.1",  SystemType.HWQS, 
						Button.ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD,
						Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
		testFor("AdvancedToggle", ActionType.PRESS, "7.5.1",  SystemType.HWQS,
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD,
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
		testFor("Toggle", ActionType.PRESS, "7.9.111",  SystemType.RADIORA2, 
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD,
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
		
		// At 7.5.0 the same button types expect TWEAK for both groups of assignments.
		testFor("SingleAction", ActionType.PRESS, "7.5.0", SystemType.HWQS, 
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK,
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
		testFor("AdvancedToggle", ActionType.PRESS, "7.5.0", SystemType.HWQS,
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK,
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
		testFor("Toggle", ActionType.PRESS, "7.5.0", SystemType.RADIORA2, 
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK, 
				Button.ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
	
		
		// Conditional and raise/lower button types expect NOT_ALLOWED for every assignment under
		// either version.
		testFor("SimpleConditional", ActionType.PRESS,  "7.5.1", 
				SystemType.HWQS, Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED,
									Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);
		testFor("SingleSceneRaiseLower", ActionType.PRESS,  "7.5.1", 
				SystemType.HWQS,  Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED,
									Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);
		testFor("AdvancedConditional", ActionType.PRESS, "7.5.0", 
				SystemType.HWQS,  Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED,
									Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);
		testFor("SingleSceneRaiseLower",ActionType.PRESS, "7.5.0", 
				SystemType.HWQS,  Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED,
									Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);
	}
	
	/**
	 * Runs one edit-type case on the shared button. It sets the system type and app version,
	 * reduces the button to a single action with no presets, then adds assignments one at a time
	 * and checks getEditType after each. Example: ("SingleAction", PRESS, "7.5.1", HWQS) gives
	 * NOT_ALLOWED before any preset and TWEAK after SEQUENCE_START_FWD. Once the tweak assignments
	 * are cleared, it gives BUILD after GOTO_SCENE.
	 */
	private void testFor(String buttonType, ActionType actionType, 
						String version, SystemType systemType,
						ButtonEditTypes buildResponse, ButtonEditTypes tweakResponse) 
	{
		try 
		{
			SystemManager.getInstance().getDefaultSystem().setSystemType(systemType);
		} 
		catch (SystemNotLoadedException e) 
		{
			// assertEquals(true, false) always fails, so a missing default system ends the case
			// here.
			assertEquals(true, false);
			return;
		}

		Project.getInstance().setAppVersion(version);
		
		ButtonEditTypes editType;
		testButtonObj.setIsButtonTweakable(true);
		// testFor runs several times on the same button within one test method, so the previous
		// call's action is cleared before the new one is added.
		testButtonObj.getActions().clear();
		Action actionObj = new Action(testButtonObj, "ActionObj1");
		actionObj.setActionType(actionType);
		testButtonObj.addAction(actionObj);
		testButtonObj.setButtonType(buttonType);
		editType = testButtonObj.getEditType();
		// With the tweakable flag set but no preset attached yet, the button must still report
		// NOT_ALLOWED.
		assertEquals(Button.ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED, editType);
		
		AssignmentTypes ValidTweakTypes[] = new AssignmentTypes[]{
				AssignmentTypes.SEQUENCE_START_FWD,
				AssignmentTypes.SEQUENCE_GOTO,
				};
		AssignmentTypes ValidBuildTypes[] = new AssignmentTypes[]{
				AssignmentTypes.GOTO_SCENE,
				AssignmentTypes.GOTO_LEVEL,
				AssignmentTypes.GOTO_LIFT_AND_TILT,	
				AssignmentTypes.UNAFFECTED,
				AssignmentTypes.SET_TIMECLOCK_STATE,
				AssignmentTypes.UPDATE_HVAC_DATA,
				};
		
		Preset p = new Preset(actionObj, "Press");
		actionObj.addPreset(p);
		
		// Assignments accumulate, so the second pass checks a preset that holds both tweak types,
		// not just the new one.
		for(AssignmentTypes type : ValidTweakTypes)
		{
			
			PresetAssignment pa = getPresetAssignment(p, type);
			p.addPresetAssignment(pa);
			editType = testButtonObj.getEditType();
			assertEquals(tweakResponse, editType);
		}

		// Clearing keeps the tweak types out of the build checks, which then grow from one to six
		// assignments.
		p.getPresetAssignments().clear();
		for(AssignmentTypes type : ValidBuildTypes)
		{
			PresetAssignment pa = getPresetAssignment(p, type);
			p.addPresetAssignment(pa);
			ButtonEditTypes editType1 = testButtonObj.getEditType();
			assertEquals(buildResponse, editType1);
		}
		
	}

	/**
	 * Builds an assignment owned by p with the given type; the caller still has to add it to the
	 * preset.
	 */
	private PresetAssignment getPresetAssignment(
			Preset p, AssignmentTypes type) {
		PresetAssignment pa = new PresetAssignment(p, "Go to");
		pa.setAssignmentType(type);
		return pa;
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
