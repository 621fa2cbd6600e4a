/*
 * Lets the user choose how the system that RemoteAccessManager holds as being added is set up:
 * with remote access or at home only. When the intent marks the system as already tied to a
 * customer, the remote button leads to the login screen. Otherwise it saves the system as default
 * and starts the remote access add flow, and with no held system it shows an error dialog. The
 * home button saves any held system as default, clears it from RemoteAccessManager and returns to
 * the splash screen.
 */
package com.dradalor.lutronhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;

public class GUIAddSystemStep1 extends MenuActivity {

	@Override
	protected boolean isProjectLoadedSanityRequired() {
		// False lets this screen open without a loaded project, because the base class then skips
		// its rebuild check.
		return false;
	}

	@Override
	public void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);

		setContentView(R.layout.layout_addsystem_step1);
		
		setupDrawer();
		if (getActionBar() != null) {
			getActionBar().setTitle(R.string.addsystem_header);
		}
		showUpNav();
		
		// Listeners.
		Button remote = (Button)findViewById(R.id.addsystem1_allow_remote);
		// When no new login is needed, the button reads as adding to the existing account instead
		// of showing its layout label.
		if (!RemoteAccessManager.getInstance(this).isNewLoginRequired())
			remote.setText(R.string.add_to_account);
		remote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A system already associated with a customer requires a login; otherwise it is
				// stored locally and the remote access add flow is started.
				if (getIntent().getBooleanExtra("com.dradalor.lutronhome.systemalreadyassociatedwithcustomer", false)) {
					Intent i = new Intent(GUIAddSystemStep1.this, GuiRemoteAccessLogin.class);
					// Like the else branch, this branch requires a system being added.
					ProcessorDiscoveryData added = RemoteAccessManager.getInstance().getSystemBeingAdded();
					// Stops here with an error dialog, so the login screen is never started
					// without a name and guid.
					if (added == null) {
						GUIHelper.makeGenericDialogWindow(GUIAddSystemStep1.this,
								GUIAddSystemStep1.this.getResources().getString(R.string.remote_access_adding_system_error));
						return;
					}
					i.putExtra("GuiRemoteAccessLogin new remote system name", added.getName());
					i.putExtra("GuiRemoteAccessLogin new remote system guid", added.getGuid());
					// The login screen is told to hide its create button on this path.
					i.putExtra("GuiRemoteAccessLogin show create button", false);
					startActivity(i);
				} else {
					if (RemoteAccessManager.getInstance().getSystemBeingAdded() != null) {
						ProcessorDiscoveryData proc = RemoteAccessManager.getInstance().getSystemBeingAdded();
						ProcessorSystem sys = SystemManager.convertDiscoveryDataIntoSystem(proc);
						// The converted system gets a fixed Telnet username before it is saved and
						// made the default; the home button does the same.
						sys.setTelnetUsername("itsthebishop");
						SystemManager.getInstance().addOrEditSystemAndSetAsDefault(sys);
						GUIHelper.startRemoteAccessAddFlow(GUIAddSystemStep1.this);
					} else {
						GUIHelper
								.makeGenericDialogWindow(
										GUIAddSystemStep1.this,
										GUIAddSystemStep1.this.getResources().getString(
												R.string.remote_access_adding_system_error));
					}
				}
			}
		});
		Button home = (Button)findViewById(R.id.addsystem1_at_home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// if something was stored in case we wanted to associate the system with another account, let's do that now, since
				// they chose not to.
				if (RemoteAccessManager.getInstance(GUIAddSystemStep1.this).getSystemBeingAdded() != null) {
					ProcessorSystem sys = SystemManager.convertDiscoveryDataIntoSystem(RemoteAccessManager.getInstance(GUIAddSystemStep1.this).getSystemBeingAdded());
					sys.setTelnetUsername("itsthebishop");
					SystemManager.getInstance().addOrEditSystemAndSetAsDefault(sys);
					// Only this button clears the held system after saving it; the remote path
					// leaves it in RemoteAccessManager.
					RemoteAccessManager.getInstance(GUIAddSystemStep1.this).resetSystemBeingAdded();
				}	
				// Return to the splash screen.
				Intent i = new Intent(GUIAddSystemStep1.this, GUISplashScreen.class);
				startActivity(i);
				// Finishing removes this step from the back stack once the splash screen starts.
				finish();
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean showMenu = super.onCreateOptionsMenu(menu);
		// Hides the systems menu entry while a system is being added.
		mSystemsMenuItem.setVisible(false);
		return showMenu;
	}

}
