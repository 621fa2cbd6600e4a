package com.dradalor.lutronhome.builder;

public class BuilderConstant {

	//outgoing commands
	public static final int BUILD_ACTION_CREATE   = 1;
	/**
	 * Action codes start at 1 and are distinct from the error codes below even though the numeric
	 * ranges overlap.
	 */
	public static final int BUILD_ACTION_DELETE   = 2;
	public static final int BUILD_ACTION_ASSIGN   = 3;
	public static final int BUILD_ACTION_UNASSIGN = 4;

	//incoming errors from commands
	public static final int BUILD_OK		= 0;
	/**
	 * Nonzero codes are failures; BUILD_OK is the only success value, so callers can test against
	 * zero.
	 */
	public static final int BUILD_ERROR_A	= 1;
	public static final int BUILD_ERROR_B	= 2;
	public static final int BUILD_ERROR_C	= 3;
	public static final int OTHER_ERROR_A	= 4;
	public static final int OTHER_ERROR_B	= 5;
	public static final int TIMEOUT_ERROR	= 6;

	// Outgoing commands
	public static final String BUILD_BASE_COMMAND = "#BUILD";

	// Incoming response strings
	public static final String BUILD_RESPONSE_ERROR		= "~BUILD,ERROR";
	/**
	 * Responses are matched by prefix text, so the leading tilde and comma spacing must match what
	 * the device sends exactly.
	 */
	public static final String BUILD_RESPONSE_SUCCESS	= "~BUILD,OK";

	/**
	 * This enum is for differentiating which navigation buttons
	 * should be displayed for the current screen.
	 */
	public static enum BuilderUiMode {
		/**
		 * Each mode selects a set of header navigation buttons in the host; adding a mode means
		 * every BuilderUiHost must handle it.
		 */
		EventList,
		EditEvent,
		AddRemoveZones,
		TweakZone,
		AddRemoveDates,
	}

	/**
	 * Interface notifies object that its action in the ActionBar
	 * has been clicked.
	 */
	public static interface BuilderClickListener
	{
		// Fired when a header icon has been clicked.
		public abstract void doOnClick();
	}

	/**
	 * Interface provides methods for an activity that can
	 * host Builder UI fragments
	 *
	 */
	public static interface BuilderUiHost
	{
		// Give the UI Host a hint of which screen is being rendered.
		public abstract void setupHeaderForMode(BuilderUiMode mode, BuilderClickListener listener);

		// Provide the UI Host with a text string to display, like an event
		// name, lighting zone or fan name.
		public abstract void setHeaderText(String text);

		// Return the ID of the FragementContainer in the view that
		// the BuilderFragments will use.
		public abstract int getFragmentContainerID();

	}

}
