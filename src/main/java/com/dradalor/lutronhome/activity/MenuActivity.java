/*
 * Base activity for menu screens. On tablets the window is shown as a dimmed dialog 50 pixels
 * smaller than the screen each way. Back presses go through navigateUp, which plays a left
 * transition, and every startActivity plays a right transition.
 */
package com.dradalor.lutronhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;

public class MenuActivity extends GUIHandsetActivity
{
	@Override
	protected void onCreateOverridden(Bundle b)
	{
		super.onCreateOverridden(b);

		// The window feature is requested before subclasses call setContentView after
		// super.onCreateOverridden, as requestWindowFeature requires.
		if (GUIGlobalSettings.isTablet())
		{
			// set up the activity like a dialog
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();

			// make the dialog box 50 pixels smaller than the screen in each direction
			params.height = GUIHelper.getPixelsForDips(getResources().getConfiguration().screenHeightDp) - 50;
			params.width = GUIHelper.getPixelsForDips(getResources().getConfiguration().screenWidthDp) - 50;
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Routing back through navigateUp keeps the left transition on every back press.
		navigateUp();
	}

	public void navigateUp()
	{
		super.onBackPressed();
		GUIActivityTransition.overridePendingTransitionLeft(this);
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		GUIActivityTransition.overridePendingTransitionRight(this);
	}
}
