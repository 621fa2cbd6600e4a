/*
 * Shows the signed-in remote access account: its username and expiration date, plus buttons to log
 * out, change the password, change the email address and open the payment screen. Each change
 * dialog checks its fields on the UI thread, saves the values to fields, shows a progress spinner
 * and starts an AsyncTask. That task calls RemoteAccessManager on a worker thread. Back on the UI
 * thread, it dismisses the spinner and then either shows the manager's error or closes the dialog.
 * The dialogs, spinner and pending values are activity fields because the inner task classes read
 * them after the click handler has returned. On every resume, the expiration text and the payment
 * button's visibility are refreshed using the views bound in onCreateOverridden.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

public class GuiRemoteAccessAccount extends MenuActivity
{
	// Member Variables
	private AlertDialog mChangeEmailDialog;
	/**
	 * Kept so the task's onPostExecute can close the dialog only when the change succeeds. It is
	 * replaced each time the change password button is pressed.
	 */
	private AlertDialog mChangePasswordDialog;
	/**
	 * Shared by both change tasks. Each submit creates a new spinner, and whichever task finishes
	 * dismisses the spinner this field holds at that moment.
	 */
	private ProgressDialog spinner;
	/**
	 * These three values are captured on the UI thread when OK is pressed and read later by the
	 * tasks' doInBackground. They are not cleared after the task ends.
	 */
	private String mNewEmail;
	private String mNewPassword;
	private String mOldPassword;
	private TextView expirationDate;
	/**
	 * A field rather than a local so that onResumeOverridden can show it only while the manager
	 * reports the expiration date as near.
	 */
	private Button paymentButton;
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#isProjectLoadedSanityRequired()
	 */
	@Override
	protected boolean isProjectLoadedSanityRequired()
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#onResumeOverridden()
	 */
	@Override
	public void onResumeOverridden() 
	{
		super.onResumeOverridden();
		// update the expiration date
		updateExpirationDate(RemoteAccessManager.getInstance(this).getExpirationDateForDisplay());
		// handle button visibility for payments
		GUIHelper.setVisibility(paymentButton, RemoteAccessManager.getInstance(this).isExpirationDateNear());
		
		GUIHelper.logFlurryEvent("navigation.guiremoteaccessaccount.loaded");
	}

	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#onCreateOverridden(android.os.Bundle)
	 */
	@Override
	public void onCreateOverridden(Bundle b) 
	{
		super.onCreateOverridden(b);
		
		setContentView(R.layout.layout_remote_access_account);	
		setupDrawer();
		
		// show username
		TextView header = (TextView) findViewById(R.id.remote_access_account_name_text);
		// The username is read once at creation, so unlike the expiration date it is not refreshed
		// on resume.
		header.setText(RemoteAccessManager.getInstance(this).getUsername());
		
		// set title text
		if (getActionBar() != null)
			getActionBar().setTitle( getString( R.string.remote_access_account_info));
		
		// Grab expiration date
		expirationDate = (TextView) findViewById(R.id.expiration_date);
		
		// Logout Button
		Button logoutButton = (Button) findViewById(R.id.remote_access_logout_button);
		logoutButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				RemoteAccessManager.getInstance(GuiRemoteAccessAccount.this).logout();
				
				Intent i = new Intent(GuiRemoteAccessAccount.this, GuiRemoteAccessLogin.class);
				// NEW_TASK combined with CLEAR_TASK starts the login screen as the root of a fresh
				// task and removes the old task's activities, so Back cannot return to this
				// account screen.
				i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
				// drop the current Telnet connection
				TelnetManager.getInstance().killConnectionSoftlyWithHisWords();
				
				GuiRemoteAccessAccount.this.startActivity(i);
				GuiRemoteAccessAccount.this.finish();
			}
		});
		
		// Change Password Button
		Button changePasswordButton = (Button) findViewById(R.id.remote_access_change_pw_button);
		changePasswordButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// create change password dialog box
				AlertDialog.Builder b = new AlertDialog.Builder(GuiRemoteAccessAccount.this);
				b.setTitle(R.string.remote_access_change_password);
				LinearLayout ll = new LinearLayout(GuiRemoteAccessAccount.this);
				ll.setOrientation(LinearLayout.VERTICAL);
				
				final EditText oldPassword = new EditText(GuiRemoteAccessAccount.this);
				oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				oldPassword.setHint(R.string.remote_access_current_password);
				ll.addView(oldPassword);

				final EditText newPassword = new EditText(GuiRemoteAccessAccount.this);
				newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				newPassword.setHint(R.string.remote_access_new_password);
				ll.addView(newPassword);
				
				final EditText newPasswordConfirm = new EditText(GuiRemoteAccessAccount.this);
				newPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				newPasswordConfirm.setHint(R.string.create_account_hint_confirm_password);
				ll.addView(newPasswordConfirm);

							
				// The positive button gets a null listener here and its real listener after
				// show(). A listener set through the builder would close the dialog on every tap.
				// Setting it on the button directly keeps the dialog open, so a validation toast
				// can appear and the user can correct the fields.
				b.setView(ll)
				.setPositiveButton(R.string.OKButton, null);
				
				mChangePasswordDialog = b.show();
				// getButton is called after b.show() because the dialog's buttons exist only once
				// it has been created.
				Button ok = mChangePasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// If any of the three fields is blank, only a toast is shown and nothing
						// is sent. The dialog stays open.
						if(oldPassword.getText().toString().equals("") || newPassword.getText().toString().equals("")
								|| newPasswordConfirm.getText().toString().equals(""))
						{
					    	Toast.makeText(GuiRemoteAccessAccount.this, R.string.blank_password_name, Toast.LENGTH_SHORT).show();	
						}
						else
						{
							// Only the new password and its confirmation are compared. The old
							// password is sent exactly as typed.
							if(!newPassword.getText().toString().equals(newPasswordConfirm.getText().toString()))
							{
								Toast.makeText(GuiRemoteAccessAccount.this, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
							}
							else
							{
								// The values are stored before execute() so that doInBackground
								// finds them set.
								mOldPassword = oldPassword.getText().toString();
								mNewPassword = newPassword.getText().toString();
								spinner = new ProgressDialog(GuiRemoteAccessAccount.this);
								spinner.setTitle(R.string.changing_password);
								spinner.show();
								// An AsyncTask instance can run only once, so each valid tap
								// builds a new task.
								ChangePasswordTask task = new ChangePasswordTask();
								task.execute();
							}
						}
					}
					
								});
			}
		});
		
		// Change Email Button
		Button changeEmailButton = (Button) findViewById(R.id.remote_access_change_email_button);
		changeEmailButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// create change email dialog box
				AlertDialog.Builder b = new AlertDialog.Builder(GuiRemoteAccessAccount.this);
				b.setTitle(R.string.remote_access_change_email);
				LinearLayout ll = new LinearLayout(GuiRemoteAccessAccount.this);
				ll.setOrientation(LinearLayout.VERTICAL);

				
				final EditText email = new EditText(GuiRemoteAccessAccount.this);
				email.setHint(R.string.remote_access_new_email);
				email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				email.setSingleLine();
				ll.addView(email);
							
				b.setView(ll)
				.setPositiveButton(R.string.OKButton, null);
				
				mChangeEmailDialog = b.show();
				Button ok = mChangeEmailDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// Only emptiness is checked here. Any rejection of the address comes back
						// as a false result from changeEmail and is reported through consumeError.
						if(email.getText().toString().equals(""))
						{
					    	Toast.makeText(GuiRemoteAccessAccount.this, R.string.blank_username_name, Toast.LENGTH_SHORT).show();	
						}
						else
						{
							mNewEmail = email.getText().toString();
							spinner = new ProgressDialog(GuiRemoteAccessAccount.this);
							spinner.setTitle(R.string.changing_email);
							spinner.show();
							ChangeEmailTask task = new ChangeEmailTask();
							task.execute();
						}
					}
					
								});
			}
		});
		
		// Pay online Button
		paymentButton = (Button) findViewById(R.id.remote_access_payment_button);
		// The payment screen is started without finishing this one, so returning to it runs
		// onResumeOverridden again and refreshes the expiration date and button visibility.
		paymentButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent i = new Intent(GuiRemoteAccessAccount.this, GuiRemoteAccessPayment.class);
					GuiRemoteAccessAccount.this.startActivity(i);
				}
			});
	}
	
	private void updateExpirationDate(String date) {
		expirationDate.setText(date);
	}
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#getActivityDrawerItemTag()
	 */
	@Override
	public String getActivityDrawerItemTag()
	{
		return getString( R.string.drawer_item_remote_access);
	}
	
	/**
	 * Runs changeEmail with mNewEmail on a worker thread. The boolean result is stored in success
	 * and read in onPostExecute on the UI thread.
	 */
	private class ChangeEmailTask extends AsyncTask<Void, Void, Void>
	{
		boolean success = false;
		
		@Override
		protected Void doInBackground(Void... params) {
			success = RemoteAccessManager.getInstance(GuiRemoteAccessAccount.this).changeEmail(mNewEmail);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner is dismissed in both outcomes. On failure the change dialog stays open
			// behind the error window so the user can retry; on success it is closed.
			GUIHelper.safelyDismissDialog( spinner);
			if (!success)
			{
				String msg = RemoteAccessManager.getInstance(GuiRemoteAccessAccount.this).consumeError();
				GUIHelper.makeGenericDialogWindow(GuiRemoteAccessAccount.this, msg);
			}
			else
			{
				GUIHelper.safelyDismissDialog( mChangeEmailDialog);
			}
			
		}
		
	}

	/**
	 * Works like ChangeEmailTask but sends mOldPassword and mNewPassword to changePassword.
	 */
	private class ChangePasswordTask extends AsyncTask<Void, Void, Void>
	{
		boolean success = false;

		@Override
		protected Void doInBackground(Void... params) {
			success = RemoteAccessManager.getInstance(GuiRemoteAccessAccount.this).changePassword(mOldPassword, mNewPassword);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// As in ChangeEmailTask, the spinner is dismissed first. The password dialog closes
			// only when the change succeeds.
			GUIHelper.safelyDismissDialog( spinner);
			if (!success)
			{
				String msg = RemoteAccessManager.getInstance(GuiRemoteAccessAccount.this).consumeError();
				GUIHelper.makeGenericDialogWindow(GuiRemoteAccessAccount.this, msg);
			}
			else
			{
				GUIHelper.safelyDismissDialog( mChangePasswordDialog);
			}

		}
		
	}

}
