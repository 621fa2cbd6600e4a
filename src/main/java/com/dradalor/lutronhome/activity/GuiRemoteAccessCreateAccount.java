package com.dradalor.lutronhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.remoteaccess.CreateAccountTask;
import com.dradalor.lutronhomeplus.R;

/**
 * This class offers the user a screen to enter his username and password
 * and create a remote access account.
 */
public class GuiRemoteAccessCreateAccount extends MenuActivity	
{
	// Input fields
	private EditText mEtUsername;
	private EditText mEtConfirmUsername;
	private EditText mEtPassword;
	private EditText mEtConfirmPassword;
	
	// Intent Extras
	private static final String NEW_ACCOUNT_EMAIL_ADDRESS = "GuiRemoteAccessCreateAccount new account email address";
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#isProjectLoadedSanityRequired()
	 */
	@Override
	protected boolean isProjectLoadedSanityRequired()
	{
		// This screen does not require a loaded project.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#onCreateOverridden(android.os.Bundle)
	 */
	@Override
	public void onCreateOverridden(Bundle b)
	{
		super.onCreateOverridden(b);
		
		setContentView(R.layout.layout_remote_access_create_account);
		setupDrawer();
		showUpNav();
		
		// set the title of the page
		if (getActionBar() != null)
			getActionBar().setTitle( R.string.remote_access_create_account_header_name);
		
		mEtUsername = (EditText) findViewById(R.id.remote_access_username_box);
		mEtConfirmUsername = (EditText) findViewById(R.id.remote_access_confirm_username_box);
		mEtPassword = (EditText) findViewById(R.id.remote_access_password_box);
		mEtConfirmPassword = (EditText) findViewById(R.id.remote_access_confirm_password_box);
		
		// if we got an email address from the login screen, fill out the GUI
		String nameFromLoginScreen = getIntent().getStringExtra(NEW_ACCOUNT_EMAIL_ADDRESS);
		if (nameFromLoginScreen != null) 
			mEtUsername.setText(nameFromLoginScreen);
		
		// Register button
		this.findViewById(R.id.remote_access_register_button).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// validate the data on the screen, then create the account
				if (validateData())
					new CreateAccountTask(GuiRemoteAccessCreateAccount.this, mEtUsername.getText().toString(), mEtPassword.getText().toString()).execute();
					
			}
		});
		
		// Already have account link
		Button alreadyHaveAccount = (Button) findViewById(R.id.remote_access_already_have_account);
		alreadyHaveAccount.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(GuiRemoteAccessCreateAccount.this, GuiRemoteAccessLogin.class);
				// Passing false hides the login screen's create-account link, so the user is not
				// sent back in a loop between the two screens.
				i.putExtra(GuiRemoteAccessLogin.SHOW_CREATE_BUTTON, false);
				startActivity(i);
			}			
		});
	}

	/**
	 * Checks that the user entered data in all of the fields and that
	 * the passwords and emails match.  It also displays toasts when
	 * errors are detected.
	 * @return True when the data is valid
	 */
	private boolean validateData()
	{
		String username = mEtUsername.getText().toString();
		String confirmUsername = mEtConfirmUsername.getText().toString();
		// The blank-username toast appears only when both fields are empty; if just one is empty,
		// the strings differ and the mismatch toast is shown instead.
		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(confirmUsername))
		{
			Toast.makeText(this, R.string.blank_username_name, Toast.LENGTH_SHORT).show();			
			return false;
		}
		else if (!username.equals(confirmUsername))
		{
			Toast.makeText(this, R.string.email_mismatch, Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			String password = mEtPassword.getText().toString();
			String confirmPassword = mEtConfirmPassword.getText().toString();
			// Passwords follow the same rule: both empty gives the blank toast, and one empty
			// gives the mismatch toast.
			if (TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPassword))
			{
		    	Toast.makeText (this, R.string.blank_password_name, Toast.LENGTH_SHORT).show();			
				return false;
			}
			else if (!password.equals(confirmPassword))
			{
				Toast.makeText(this, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
				return false;
			}
			// else... it's all good!
		}
		
		return true;
	}
	
	@Override
	public void onResumeOverridden() 
	{
		super.onResumeOverridden();		
		
		GUIHelper.logFlurryEvent("navigation.guiremoteaccesscreateaccount.loaded");
	}
}
