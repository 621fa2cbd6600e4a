/*
 * Each name below becomes one run: the runner calls cases() for the parameter arrays, builds a
 * test instance per array, and caseClassPasses loads that name's JUnit 3 class, runs it as a
 * TestSuite into a TestResult and fails with a report of its failures and errors.
 */
package com.dradalor.lutronhome;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Runs the first commit's JUnit 3 cases in testpackage/ inside Robolectric, on the app's own
 * Application (GUIGlobalSettings, from the manifest), one JUnit 4 test per case class.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FirstCommitTestCasesTest {

	/**
	 * The "{0}" pattern labels each run with its case class name, so a failure points at the
	 * class.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> cases() {
		List<Object[]> cases = new ArrayList<>();
		for (String name : Arrays.asList("ActionTestcase", "AreaTestCase", "AreaPositionListDataTestCase",
				"AreaListTestCase", "ButtonTestCase", "DeviceTestCase", "DeviceGroupTestCase",
				"DeviceGroupListTestCase", "HvacTestCase", "HvacEventTestCase", "HvacScheduleTestCase",
				"LedTestCase", "PresetTestCase", "PresetAssignmentTestCase", "ProcessorDiscoveryDataTestCase",
				"ProcessorDiscoveryDataListTestCase", "ProcessorSystemTestCase", "ProjectTestCase",
				"SceneTestCases", "ShadeGroupTestCase", "ShadeGroupListTestCase", "TimeClockTestCase",
				"TimeclockEventTestCase", "ZoneTestCase", "ZonePresetAssignmentHolderTestCase",
				"ZoneListTestCase", "HvacFunctionalTest", "GreenModeTestCase", "GreenModeStepTestCase",
				"LoginTestCase", "GeneralHelperTestCase", "XMLMonitoringTestCase", "DeviceTypeTestCase",
				"LevelEditingManagerTest", "QSTelnetParsingStrategyTest", "RankCalculatorTestCase",
				"TrackableButtonTestCase", "TrackableZoneTestCase")) {
			// One element per array, matching the constructor's single parameter.
			cases.add(new Object[] {name});
		}
		return cases;
	}

	private final String mCaseName;

	public FirstCommitTestCasesTest(String caseName) {
		mCaseName = caseName;
	}

	@Test
	public void caseClassPasses() throws Exception {
		// A listed name with no class in testpackage throws here, and asSubclass throws if the
		// class does not extend TestCase; either way the run ends in an error.
		Class<?> caseClass = Class.forName("com.dradalor.lutronhome.testpackage." + mCaseName);
		TestResult result = new TestResult();
		new TestSuite(caseClass.asSubclass(junit.framework.TestCase.class)).run(result);
		StringBuilder report = new StringBuilder();
		// Failures are broken assertions and need only their message; errors are unexpected
		// exceptions, so their stack trace is appended too.
		for (Enumeration<TestFailure> e = result.failures(); e.hasMoreElements();) {
			report.append(e.nextElement().toString()).append('\n');
		}
		for (Enumeration<TestFailure> e = result.errors(); e.hasMoreElements();) {
			TestFailure failure = e.nextElement();
			report.append(failure.toString()).append('\n').append(failure.trace()).append('\n');
		}
		// wasSuccessful alone also holds when zero tests ran, so the count is checked first.
		assertTrue(mCaseName + " ran no test", result.runCount() > 0);
		assertTrue(report.toString(), result.wasSuccessful());
	}
}
