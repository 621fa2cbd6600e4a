/*
 * Supplies the Android instrumentation runner with a fixed suite: getAllTests lists each test
 * class by hand in one InstrumentationTestSuite, and getLoader returns the class loader that
 * loaded this runner, for the runner to use when it loads test classes.
 */
package com.dradalor.lutronhome.testpackage;

import android.test.InstrumentationTestRunner;
import android.test.InstrumentationTestSuite;

import junit.framework.TestSuite;

/**
 * The Class TestInstrumentationRunner.
 */
public class TestInstrumentationRunner extends InstrumentationTestRunner {

    /* (non-Javadoc)
     * @see android.test.InstrumentationTestRunner#getAllTests()
     */
    @Override
    public TestSuite getAllTests() {
        // Passing this runner lets the suite inject the instrumentation into any
        // InstrumentationTestCase it runs; plain TestCase subclasses get nothing from it.
        InstrumentationTestSuite sampleSuite = new InstrumentationTestSuite(this);
      
        // A test class runs under this runner only if it is added here; classes are added in this
        // order, and the suite runs them in that same order.
        sampleSuite.addTestSuite(ActionTestcase.class);
        sampleSuite.addTestSuite(AreaTestCase.class);
        sampleSuite.addTestSuite(AreaPositionListDataTestCase.class);
        sampleSuite.addTestSuite(AreaListTestCase.class);
        sampleSuite.addTestSuite(ButtonTestCase.class);
        sampleSuite.addTestSuite(DeviceTestCase.class);
        sampleSuite.addTestSuite(DeviceGroupTestCase.class);
        sampleSuite.addTestSuite(DeviceGroupListTestCase.class);
        sampleSuite.addTestSuite(HvacTestCase.class);
        sampleSuite.addTestSuite(HvacEventTestCase.class);
        sampleSuite.addTestSuite(HvacScheduleTestCase.class);
        sampleSuite.addTestSuite(LedTestCase.class);
        sampleSuite.addTestSuite(PresetTestCase.class);
        sampleSuite.addTestSuite(PresetAssignmentTestCase.class);
        sampleSuite.addTestSuite(ProcessorDiscoveryDataTestCase.class);
        sampleSuite.addTestSuite(ProcessorDiscoveryDataListTestCase.class);
        sampleSuite.addTestSuite(ProcessorSystemTestCase.class);
        sampleSuite.addTestSuite(ProjectTestCase.class);
        sampleSuite.addTestSuite(SceneTestCases.class);
        sampleSuite.addTestSuite(ShadeGroupTestCase.class);
        sampleSuite.addTestSuite(ShadeGroupListTestCase.class);
        sampleSuite.addTestSuite(TimeClockTestCase.class);
        sampleSuite.addTestSuite(TimeclockEventTestCase.class);
        sampleSuite.addTestSuite(ZoneTestCase.class);
        sampleSuite.addTestSuite(ZonePresetAssignmentHolderTestCase.class);
        sampleSuite.addTestSuite(ZoneListTestCase.class);
        sampleSuite.addTestSuite(HvacFunctionalTest.class);
        sampleSuite.addTestSuite(GreenModeTestCase.class);
        sampleSuite.addTestSuite(GreenModeStepTestCase.class);
        sampleSuite.addTestSuite(LoginTestCase.class);
        sampleSuite.addTestSuite(GeneralHelperTestCase.class);
        sampleSuite.addTestSuite(XMLMonitoringTestCase.class);
        sampleSuite.addTestSuite(DeviceTypeTestCase.class);
        sampleSuite.addTestSuite(LevelEditingManagerTest.class);
        sampleSuite.addTestSuite(QSTelnetParsingStrategyTest.class);
        
        return sampleSuite;
    }

    /* (non-Javadoc)
     * @see android.test.InstrumentationTestRunner#getLoader()
     */
    @Override
    public ClassLoader getLoader() {
        // Returning this class's own loader makes the runner load test classes through the same
        // loader as itself.
        return TestInstrumentationRunner.class.getClassLoader();
    }

}
