package com.dradalor.lutronhome.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's TabHost shadow, which keeps tabs in a list and shows neither the tab indicators nor
 * only the current tab's content: the framework's own TabHost runs, as on a device.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

	/** The framework's own TabSpec, whose indicator and content the real TabHost reads. */
	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}
}
