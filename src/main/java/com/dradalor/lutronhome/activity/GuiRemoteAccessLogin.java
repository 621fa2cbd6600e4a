/*
 * Lets the user sign in to the remote access server, start the account-creation flow, or request a
 * password reset email. A caller can pass a system name and GUID. The name adds a line to the
 * screen, and the GUID is passed to LoginTask along with the typed credentials. A caller can also
 * hide the create-account link through SHOW_CREATE_BUTTON. The reset link opens a dialog that
 * checks the address, shows a spinner and runs ResetPasswordFromUiTask, which asks
 * RemoteAccessManager to send the link and reports one of three messages.
 */
package com.dradalor.lutronhome.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.remoteaccess.LoginTask;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhomeplus.R;

/**
 * This class offers the user a screen to log in to the remote access server.  
 * 
 * The 'Create an account now' link opens GuiRemoteAccessSelectSystem, and the
 * 'Reset your password here' link sends a password reset email.
 */
public class GuiRemoteAccessLogin extends MenuActivity
{
	// Member Variables
	private ProgressDialog spinner;
	private EditText usernameBox;
	private EditText passwordBox;
	/**
	 * Set only when the starting intent carries NEW_REMOTE_SYSTEM_NAME. Otherwise sysGuid stays
	 * null, and LoginTask receives that null.
	 */
	private String sysName;
	private String sysGuid;
	/**
	 * Kept so the reset task can close the popup only after a successful send.
	 */
	private AlertDialog forgotPasswordPopup;

	// Show Create button Extra
	public static final String SHOW_CREATE_BUTTON = "GuiRemoteAccessLogin show create button";
	
	// New remote system extras
	public static final String NEW_REMOTE_SYSTEM_GUID = "GuiRemoteAccessLogin new remote system guid";
	public static final String NEW_REMOTE_SYSTEM_NAME = "GuiRemoteAccessLogin new remote system name";
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#isProjectLoadedSanityRequired()
	 */
	@Override
	protected boolean isProjectLoadedSanityRequired()
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#onCreateOverridden(android.os.Bundle)
	 */
	@Override
	public void onCreateOverridden(Bundle b)
	{
		super.onCreateOverridden(b);
		
		setContentView(R.layout.layout_remote_access);
		setupDrawer();
		
		// Tablets always get up navigation. On other devices it appears only when a system name
		// arrives in the intent.
		if (GUIGlobalSettings.isTablet())
			showUpNav();
		
		// 'Create an Account Now' link, defaults to true but the caller
		// can set this to false through SHOW_CREATE_BUTTON
		boolean showCreateAccountLink = true;
		
		// check for a system name passed in by the caller
		Intent i = getIntent();
		if (i != null)
		{
			sysName = i.getStringExtra(NEW_REMOTE_SYSTEM_NAME);
			// The GUID is read only when a name is present, so a GUID sent without a name is
			// ignored.
			if (sysName != null)
			{
				// new system, decorate screen to show it's known
				sysGuid = i.getStringExtra(NEW_REMOTE_SYSTEM_GUID);
				TextView t = (TextView) findViewById(R.id.remote_access_login_topblurb);
				// For example, with sysName "Home" the text is the login_to_account_for string,
				// then a space, then "Home".
				t.setText(getString(R.string.login_to_account_for) + " " + sysName);
				t.setVisibility(View.VISIBLE);
				showUpNav();
			}
			
			// Defaults to true when the extra is absent. GuiRemoteAccessCreateAccount passes
			// false, so its already-have-an-account path does not offer creation again.
			showCreateAccountLink = i.getBooleanExtra(SHOW_CREATE_BUTTON, true);
		}
		
		// grab objects and fill them out
		usernameBox = (EditText) findViewById(R.id.remote_access_username_box);
		// The box is prefilled with the manager's stored username.
		usernameBox.setText(RemoteAccessManager.getInstance(this).getUsername());
		passwordBox = (EditText) findViewById(R.id.remote_access_password_box);

		// 'Log in' button
		Button login = (Button) findViewById(R.id.remote_access_login_button);
		login.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The username is checked before the password, so when both are blank only the
				// username toast appears.
				if(usernameBox.getText().toString().equals(""))
				{
					Toast.makeText (v.getContext(), R.string.blank_username_name, Toast.LENGTH_SHORT).show();
				}
				else if(passwordBox.getText().toString().equals(""))
				{
					Toast.makeText (v.getContext(), R.string.blank_password_name, Toast.LENGTH_SHORT).show();
				}
				else
					new LoginTask(GuiRemoteAccessLogin.this, usernameBox.getText().toString(), passwordBox.getText().toString(), sysGuid).execute();
			}
		});
		
		// 'Create an account now' link
		TextView createAcctLink = (TextView) findViewById(R.id.remote_access_create_account);
		createAcctLink.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(GuiRemoteAccessLogin.this, GuiRemoteAccessSelectSystem.class);
				startActivity(i);
			}			
		});
		if(!showCreateAccountLink)
			createAcctLink.setVisibility(View.GONE);
		
		// 'Reset your password here' link
		TextView forgotPasswordLink = (TextView) findViewById(R.id.remote_access_password_reset);
		forgotPasswordLink.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Create text box
				AlertDialog.Builder b = new AlertDialog.Builder(GuiRemoteAccessLogin.this);
				b.setTitle(R.string.remote_access_account_reset_password);
				final EditText email = new EditText(GuiRemoteAccessLogin.this);
				email.setHint(R.string.create_account_hint_email);
				// Copies whatever is in the login username box, so an address the user has already
				// typed need not be typed again.
				if (usernameBox.getText() != null)
					email.setText(usernameBox.getText());
				email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				email.setSingleLine();
				// The null listener here is replaced after show(), which keeps the popup open when
				// the address is blank.
				b.setView(email).setPositiveButton(R.string.OKButton, null);
				
				// Add callback to button
				forgotPasswordPopup = b.show();
				Button ok = forgotPasswordPopup.getButton(DialogInterface.BUTTON_POSITIVE);
				ok.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						String userEmail = email.getText().toString();
						if(userEmail == null || userEmail.equals(""))
						{
					    	Toast.makeText(GuiRemoteAccessLogin.this, R.string.blank_username_name, Toast.LENGTH_SHORT).show();	
						}
						else
						{
							spinner = new ProgressDialog(GuiRemoteAccessLogin.this);
							spinner.setTitle(R.string.sending_email);
							spinner.show();
							ResetPasswordFromUiTask task = new ResetPasswordFromUiTask();
							// The address is passed as the execute argument and arrives as
							// email[0]. The task does not read it from a field.
							task.execute(userEmail);
						}
					}
				});
			}
		});
		
		// set the title of the page
		if (getActionBar() != null)
			getActionBar().setTitle( R.string.remote_access_account_login);
	}
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#onResumeOverridden()
	 */
	@Override
	public void onResumeOverridden()
	{
		super.onResumeOverridden();
		GUIHelper.logFlurryEvent("navigation.guiremoteaccesslogin.loaded");
	}
	
	private class ResetPasswordFromUiTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Written on the worker thread and read in onPostExecute. Any value other than SUCCESS or
		 * DOESNT_EXIST, including null, leads to the failure message.
		 */
		RemoteAccessManager.ForgotEmailResult status;

		@Override
		protected Void doInBackground(String... email) {
			status = RemoteAccessManager.getInstance(GuiRemoteAccessLogin.this).sendPasswordResetLink(email[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			GUIHelper.safelyDismissDialog( spinner);
			
			String msg;
			// The popup closes only on SUCCESS. For the other outcomes it stays open so the
			// address can be edited and sent again.
			if (status == RemoteAccessManager.ForgotEmailResult.SUCCESS)
			{
				msg = getString(R.string.reset_password_success);
				GUIHelper.safelyDismissDialog( forgotPasswordPopup);
			}
			else if (status == RemoteAccessManager.ForgotEmailResult.DOESNT_EXIST)
				msg = getString(R.string.reset_password_doesnt_exist);
			else
				msg = getString(R.string.reset_password_failure);
			
			// Each of the three outcomes is reported in the same generic dialog window.
			GUIHelper.makeGenericDialogWindow(GuiRemoteAccessLogin.this, msg);
		}
	}
}
