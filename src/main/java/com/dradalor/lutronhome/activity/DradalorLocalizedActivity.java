/*
 * Passes configuration changes to the superclass, then lets GeneralHelper re-parse XML if the
 * language has changed.
 */
package com.dradalor.lutronhome.activity;

import android.content.res.Configuration;

import com.dradalor.lutronhome.common.GeneralHelper;

public abstract class DradalorLocalizedActivity extends AbstractBaseActivity
{
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		GeneralHelper.reparseXmlIfLanguageChanged(this, newConfig);
	}

}
