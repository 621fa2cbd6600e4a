/*
 * Checks LevelEditingManager.hasSomeLevel, which answers a nullable Boolean for a button: the true
 * query concerns light zones and the false query shade zones. setUp builds a chain from button to
 * action to preset to two preset assignments. The assignments target a venetian-blind zone (id 10)
 * and an incandescent zone (id 20), both registered with the manager's shared instance. Each test
 * links the chain, then moves assignment levels through 0, 1, 100, -1 and 102. It expects null
 * when no assignment of that kind has a level in 0..100, false for 0, and true for a level above
 * zero.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Zone;

import junit.framework.TestCase;

public class LevelEditingManagerTest extends TestCase {

    private Button mButton;
    private Action mAction;
    private Preset mPreset;
    /**
     * Both assignments hang off the same preset. Each test adds them to the preset individually to
     * show how each zone kind is counted.
     */
    private PresetAssignment mLightPreset;
    private PresetAssignment mShadePreset;

    @Override
    public void setUp() throws Exception {
        super.setUp(); 
        // Integration ids connect each assignment to its zone. The zones are registered under
        // these ids, and each assignment names its target by the same number.
        final int shadeIntegrationId = 10;
        final int lightIntegrationId = 20;

        Zone shadeZone = new Zone(null, "Shade Zone");
        shadeZone.setIntegrationId(shadeIntegrationId);
        // The load type is what separates the two zones. The expectations show shade assignments
        // answer the false query and light assignments the true query.
        shadeZone.setOutputType(DradalorConstant.LoadTypes.VENETIAN_BLIND);
        Zone lightZone = new Zone(null, "Light Zone");
        lightZone.setIntegrationId(lightIntegrationId);
        lightZone.setOutputType(DradalorConstant.LoadTypes.INC);

        // Hook up a button to an action
        mButton = new Button(null, "Test Button");
        // Parents are passed to the constructors, but the tests fill the child lists themselves
        // with addAction, addPreset and addPresetAssignment.
        mAction = new Action(mButton, "TestAction");
        mAction.setActionType(ActionType.PRESS);
        mPreset = new Preset(mAction, "TestPreset");
        mLightPreset = new PresetAssignment(mPreset, "Light Preset");
        mShadePreset = new PresetAssignment(mPreset, "Shade Preset");

        // Assign shade and light presets
        mLightPreset.setTargetIntegrationId(lightIntegrationId);
        mShadePreset.setTargetIntegrationId(shadeIntegrationId);

        // Start both assignments at an out-of-range level
        mLightPreset.setLevel(101.0f);
        // 101 lies just outside 0..100. A freshly added assignment therefore gives null in both
        // queries until a test sets a real level.
        mShadePreset.setLevel(101.0f);

        // Add the zones to the level editing manager
        LevelEditingManager.getInstance().addToLevelEditingZone(lightZone.getIntegrationId(), lightZone);
        LevelEditingManager.getInstance().addToLevelEditingZone(shadeZone.getIntegrationId(), shadeZone);
    }

    public void testHasSomeLevelNulls() throws Exception {
        // A null button yields null for both queries rather than an exception.
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(null, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(null, false));

        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        mButton.addAction(mAction);
        // As the chain grows from no actions, to an action with no preset, to a preset with no
        // assignments, the answer stays null at each stage.
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        mAction.addPreset(mPreset);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));
    }

    public void testHasSomeLevelLightZone() throws Exception {
        // assignAll links the preset and action, so only the assignment list differs between this
        // test and the two below.
        assignAll();
        mPreset.addPresetAssignment(mLightPreset);
        // The level is still 101 from setUp, which counts as no level, so both queries are null.
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // 0
        mLightPreset.setLevel(0.0f);
        // 0 is in range but counts as off, so the light query gives false rather than null. The
        // shade query stays null because no shade assignment exists.
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // 1
        mLightPreset.setLevel(1.0f);
        // Any in-range level above zero, here 1, makes the light query true.
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // 100
        mLightPreset.setLevel(100.0f);
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // -1
        mLightPreset.setLevel(-1.0f);
        // -1 and 102 fall outside 0..100 and behave like no assignment at all, returning null.
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // greater than 101
        mLightPreset.setLevel(102.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));
    }

    public void testHasSomeLevelShadeZone() throws Exception {
        assignAll();
        mPreset.addPresetAssignment(mShadePreset);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // 0
        mShadePreset.setLevel(0.0f);
        // This mirrors the light test: a shade assignment answers only the false query, so the
        // true query stays null at every level.
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // 1
        mShadePreset.setLevel(1.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // 100
        mShadePreset.setLevel(100.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // -1
        mShadePreset.setLevel(-1.0f);
        // Out-of-range shade levels give null, exactly as for light.
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // greater than 101
        mShadePreset.setLevel(102.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));
    }

    public void testHasSomeLevelLightAndShadeZones() throws Exception {
        assignAll();
        mPreset.addPresetAssignment(mShadePreset);
        mPreset.addPresetAssignment(mLightPreset);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // Light to 100 and shade to 0
        mShadePreset.setLevel(0.0f);
        mLightPreset.setLevel(100.0f);
        // With both kinds present, each query depends only on its own kind: light 100 gives true
        // and shade 0 gives false.
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // Light to 100 and shade to 1
        mShadePreset.setLevel(1.0f);
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to 0 and shade to 100
        mShadePreset.setLevel(100.0f);
        mLightPreset.setLevel(0.0f);
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to 0 and shade to -1
        mShadePreset.setLevel(-1.0f);
        // Shade at -1 makes the shade query null even though the light assignment still holds a
        // valid level.
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to -1 and shade to -1
        mLightPreset.setLevel(-1.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to -1 and shade to 100
        mShadePreset.setLevel(100.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        // Light at -1 is ignored for the false query, which follows only the shade level of 100.
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to -1 and shade to 0
        mShadePreset.setLevel(0.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to 102 and shade to 102
        mShadePreset.setLevel(102.0f);
        mLightPreset.setLevel(102.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to 102 and shade to 100
        mShadePreset.setLevel(100.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertTrue(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to 102 and shade to 0
        mShadePreset.setLevel(0.0f);
        assertNull(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));

        // light to 0 and shade to 0
        mLightPreset.setLevel(0.0f);
        // Both at 0 gives false for both queries, which separates "present but off" from null,
        // meaning "nothing in range".
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, true));
        assertFalse(LevelEditingManager.getInstance().hasSomeLevel(mButton, false));
    }

    /**
     * Links the preset into the action and the action into the button, leaving each test to add
     * its own assignments.
     */
    private void assignAll() {
        mAction.addPreset(mPreset);
        mButton.addAction(mAction);
    }

    @Override
    public void tearDown() throws Exception {
        // Only the base-class teardown runs; the zones added to the manager in setUp stay
        // registered.
        super.tearDown();
    }
}
