package com.dradalor.lutronhome.host;

import android.widget.AbsSpinner;

import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Replaces Robolectric's spinner shadow, which calls the selection listener synchronously on every
 * setSelection, even for the position already selected. Without a shadow, the framework's own AbsSpinner runs:
 * it reports a selection once, when a layout finds that it changed, as a device does.
 */
@Implements(AbsSpinner.class)
public class AndroidAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
