package com.dradalor.lutronhome.host;

import static org.junit.Assert.assertNotNull;

import com.dradalor.lutronhomeplus.R;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the app under Robolectric from its launcher activity, as Android does, and
 * prints the visible text of the screen it reaches; a PNG of that screen goes to target/app-start.png.
 * System properties, each a user's choice: lhc.tablet=true (a tablet screen), lhc.eula=accept (tick the
 * three boxes and tap Accept All), lhc.system=NAME (tap that saved system in the systems list).
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Robolectric with the screen that lhc.tablet asks for, set before the Application starts. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Config buildGlobalConfig() {
			Config.Builder config = new Config.Builder(super.buildGlobalConfig());
			if (Boolean.getBoolean("lhc.tablet")) {
				config.setQualifiers(AppHost.TABLET);
			}
			return config.build();
		}
	}

	@Test
	public void start() throws Exception {
		Activity first = AppHost.start();
		assertNotNull(first);
		if ("accept".equals(System.getProperty("lhc.eula"))) {
			AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		}
		String system = System.getProperty("lhc.system");
		if (system != null && !system.isEmpty()) {
			AppHost.tapText(system);
			AppHost.waitFor(() -> false, 3000);
		}
		System.out.println("Screen: " + AppHost.current().getClass().getName());
		System.out.println(AppHost.visibleText());
		System.out.println("Picture: " + AppHost.screenshot("app-start").getAbsolutePath());
	}
}
