package com.dradalor.lutronhome.host;

import static org.junit.Assert.assertNotNull;

import com.dradalor.lutronhomeplus.R;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

/**
 * The start command: launches the app under Robolectric from its launcher activity, as Android does, and
 * prints the visible text of the screen it reaches; a PNG of that screen goes to target/app-start.png.
 * System properties, each a user's choice: lhc.tablet=true (a tablet screen), lhc.eula=accept (tick the
 * three boxes and tap Accept All), lhc.system=NAME (tap that saved system in the systems list).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Robolectric's global configuration, found through META-INF/services: the screen that lhc.tablet asks for,
	 * set before the Application starts. Without the property it is Robolectric's default.
	 */
	@javax.annotation.Priority(1)
	public static class Screen implements GlobalConfigProvider {
		@Override
		public Config get() {
			Config.Builder config = Config.Builder.defaults();
			// This is true only when the property reads "true", ignoring case. Any other value or
			// a missing property keeps the default screen.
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
		// Only the exact lowercase "accept" accepts the EULA. Any other value leaves the EULA
		// screen untouched.
		if ("accept".equals(System.getProperty("lhc.eula"))) {
			AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		}
		String system = System.getProperty("lhc.system");
		// An empty lhc.system counts as no choice, so nothing is tapped.
		if (system != null && !system.isEmpty()) {
			AppHost.tapText(system);
			// The condition never holds, so this waits the full 3000 and the screen printed below
			// is the one reached after the tap.
			AppHost.waitFor(() -> false, 3000);
		}
		System.out.println("Qualifiers: " + org.robolectric.RuntimeEnvironment.getQualifiers());
		System.out.println("Screen: " + AppHost.current().getClass().getName());
		System.out.println(AppHost.visibleText());
		System.out.println("Picture: " + AppHost.screenshot("app-start").getAbsolutePath());
	}
}
