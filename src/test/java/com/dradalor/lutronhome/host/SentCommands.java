package com.dradalor.lutronhome.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.dradalor.lutronhome.manager.TelnetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Records the commands the app hands to TelnetManager, then lets TelnetManager handle them (in demo mode
 * they go no further). A test class lists it in its @Config shadows, with the manager package instrumented.
 */
@Implements(TelnetManager.class)
public class SentCommands {

	/** The commands handed over since the test cleared the list, oldest first. */
	public static final List<String> sent = new ArrayList<>();

	@RealObject
	private TelnetManager mReal;

	@Implementation
	public void sendCommands(String... commands) {
		// The commands are recorded before forwarding, so they are listed even if the real call
		// throws. The list is static and is never cleared here.
		sent.addAll(Arrays.asList(commands));
		reflector(TelnetManagerReflector.class, mReal).sendCommands(commands);
	}

	@ForType(TelnetManager.class)
	interface TelnetManagerReflector {
		@Direct
		void sendCommands(String... commands);
	}
}
