/*
 * Gives the app-specific external files directory, resolved through the application-wide context
 * held by GUIGlobalSettings.
 */
package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.GUIGlobalSettings;

import java.io.File;

public class ExternalStorageDirectoryForFroyoAndUp{
	
	public static File getExternalStorageDirectoryForFroyoAndUp(){
		 return GUIGlobalSettings.getContext().getExternalFilesDir(null);
	}

}
