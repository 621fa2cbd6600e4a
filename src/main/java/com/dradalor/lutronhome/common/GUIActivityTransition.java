/*
 * Applies the app's slide animations to the next activity change through
 * Activity.overridePendingTransition. The named methods pair an enter animation with an exit
 * animation; for example, overridePendingTransitionLeft slides the new screen in from the left
 * while the old one slides out to the right.
 */
package com.dradalor.lutronhome.common;

import android.app.Activity;

import com.dradalor.lutronhomeplus.R;

public class GUIActivityTransition {
	public static void overridePendingTransitionLeft(Activity activiy) {
    	activiy.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	public static void overridePendingTransitionRight(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * The incoming activity does not move while the outgoing one slides from top to bottom.
	 */
	public static void overridePendingTransitionBottom(Activity activity) {
		activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_top_to_bottom);
	}
	
	/**
	 * The incoming activity slides up from the bottom while the outgoing one stays in place.
	 */
	public static void overridePendingTransitionTop(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.no_slide);
	}
	
	/**
	 * Takes any animation resource IDs, for pairs not covered by the named methods.
	 */
	public static void overridePendingTransition(Activity activity, int enterID, int exitID){
		activity.overridePendingTransition(enterID, exitID);
	}
}
