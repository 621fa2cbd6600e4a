/*
 * Shows an editing screen for one processor system's connection settings (name, address, telnet
 * and download ports, telnet login, type) and saves them through SystemManager. On create, the
 * views are bound and a ProcessorSystem is chosen from the intent extras: a fresh default, one
 * built from discovery extras plus any pending RemoteAccessManager data, or a stored system looked
 * up by id. Its values are then copied into the fields, which are locked for demo systems. The
 * Save menu item runs its checks in a fixed order and, when all pass, copies the fields back into
 * the system, clears the current loaded system when connection values changed, and navigates up.
 * For stored domestic systems a button hands off to the remote access add flow, first probing the
 * processor in the background when it is not yet known to be compatible.
 */
package com.dradalor.lutronhome.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.ProcessorSettingsHelper;
import com.dradalor.lutronhome.common.remoteaccess.CheckSerialWhileAddingTask;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhomeplus.R;

public class GUISystemSettings extends MenuActivity {

    private TextView mHTTPPortTextView;
    private EditText mURLTextEntry;
    private EditText mTelnetPortTextEntry;
    private EditText mHTTPPortTextEntry;
    private EditText mUserNameTextEntry;
    private EditText mPasswordTextEntry;
    private EditText mSystemName;
    private Spinner mSystemType;
    /**
     * The system being edited, chosen in initSystemSettings and written back in
     * saveSystemSettings.
     */
    private ProcessorSystem mSystem;
    private Button mEnableRemoteButton;


    /**
     * Progress dialog shown by EnableRemoteAccessTask while it contacts the processor; it is kept
     * in a field so onPostExecute can dismiss it.
     */
    private Dialog spinner;

    /**
     * True when the URL is 0.0.0.0. Set by initDemoSystemSettings and read on save to switch
     * GUIManager demo mode and to skip the blank password check.
     */
    private boolean mDemoSystem;

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    /**
     * Order matters: views must be bound before initSystemSettings hides or disables them, mSystem
     * must be chosen before populateSystemData copies it into the fields, and the demo check reads
     * the URL of the system chosen here.
     */
    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_systemsettings);

        setupDrawer();
        showUpNav();

        if (GUIGlobalSettings.isTablet()) {
            lockDrawerSwipe();
        }

        // Obtains the manager with this context before initSystemSettings uses the no-argument
        // accessor.
        RemoteAccessManager.getInstance(this);

        initEditTextObjects();
        initSystemSettings();
        populateSystemData();
        initDemoSystemSettings();

        if (getActionBar() != null) {
            getActionBar().setTitle(getText(R.string.confirm_system_settings_header));
        }

    }

    @Override
    public void onResumeOverridden() {
        super.onResumeOverridden();
    }

    private void initEditTextObjects() {
        mHTTPPortTextView = (TextView) findViewById(R.id.confirm_settings_http_port_label);
        mURLTextEntry = (EditText) findViewById(R.id.confirm_settings_url);
        mTelnetPortTextEntry = (EditText) findViewById(R.id.confirm_settings_telnet_port);
        mHTTPPortTextEntry = (EditText) findViewById(R.id.confirm_settings_http_port);
        mUserNameTextEntry = (EditText) findViewById(R.id.confirm_settings_username);
        mPasswordTextEntry = (EditText) findViewById(R.id.confirm_settings_password);
        mSystemName = (EditText) findViewById(R.id.confirm_settings_name);
        mSystemType = (Spinner) findViewById(R.id.system_type_spinner);

        ArrayAdapter<String> systemTypes = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, SystemType.getSystemTypeStrings());
        systemTypes
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSystemType.setAdapter(systemTypes);

        // HWI systems download over FTP, the others over HTTP
        mSystemType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes SystemType.values() directly, so the adapter's strings must
                // be in enum order. The port is reset only while the spinner is enabled; for
                // discovered and stored systems it is disabled, so the selection made in
                // populateSystemData changes just the label and keeps the loaded port.
                if (SystemType.values()[pos] == SystemType.HWI) {
                    mHTTPPortTextView.setText(R.string.confirm_system_settings_ftp_port);
                    if (mSystemType.isEnabled()) {
                        mHTTPPortTextEntry.setText(Integer.toString(DradalorConstant.FTP_DEFAULT_PORT));
                    }
                } else {
                    mHTTPPortTextView.setText(R.string.confirm_system_settings_http_port);
                    if (mSystemType.isEnabled()) {
                        mHTTPPortTextEntry.setText(Integer.toString(DradalorConstant.HTTP_DEFAULT_PORT));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mEnableRemoteButton = (Button) findViewById(R.id.system_settings_enable_remote_access_button);
    }


    private void initSystemSettings() {
        // launchSettingsScreen always sends the new-system id. Any caller must supply the extras
        // bundle, or getExtras() here returns null.
        int systemId = getIntent().getExtras().getInt("com.dradalor.lutronhome.editsystems.systemtoedit");

        mSystem = new ProcessorSystem();

        // A new system gets the default name, then either discovery values or manual defaults.
        if (systemId == DradalorConstant.KEY_NEW_SYSTEM_BEING_ADDED) { //New system
            mSystem.setName(getString(R.string.new_system_default_name));


            boolean addingFromDiscovery;
            // The IP address extra, as set by launchSettingsScreen, is what separates a discovered
            // system from a manual add.
            if (getIntent().getExtras().getString("com.dradalor.lutronhome.systemipaddress") != null) {
                addingFromDiscovery = true;
            } else {
                addingFromDiscovery = false;
            }

            //system found by discovery: take its settings from the intent extras
            if (addingFromDiscovery) {

                //need to check the optional remote access system data
                if (RemoteAccessManager.getInstance().getSystemBeingAdded() != null) {
                    // Pending remote access data, when present, becomes the base system and is
                    // cleared so a later add cannot reuse it; the intent's address, ports and
                    // family still overwrite the matching values below.
                    ProcessorDiscoveryData remoteAccessDiscoveryData = RemoteAccessManager.getInstance().getSystemBeingAdded();
                    mSystem = SystemManager.convertDiscoveryDataIntoSystem(remoteAccessDiscoveryData);
                    RemoteAccessManager.getInstance().resetSystemBeingAdded();
                }

                mSystem.setUrl(getIntent().getExtras().getString("com.dradalor.lutronhome.systemipaddress"));
                // Bundle.getInt yields 0 for a missing key, so a caller that omits the port extras
                // leaves a port of 0 here.
                mSystem.setTelnetPort(getIntent().getExtras().getInt("com.dradalor.lutronhome.telnetportextra"));
                mSystem.setXMLDownloadPort(getIntent().getExtras().getInt("com.dradalor.lutronhome.httpportextra"));
                String family = getIntent().getExtras().getString("com.dradalor.lutronhome.familyextra");

                // The type comes from discovery, so the user cannot change it; a disabled spinner
                // also keeps its listener from resetting the download port.
                mSystemType.setEnabled(false);
                mSystemType.setFocusable(false);

                // With no family extra the type stays as it was (unset, or from remote access
                // data), and populateSystemData then leaves the spinner at its default position.
                if (family != null) {
                    mSystem.setSystemType(SystemType.getTypeForFamilyName(family));
                }

            } else {//brand new system
                // Defaults for a manually added system: RadioRA 2 type and default ports.
                mSystem.setSystemType(SystemType.RADIORA2);
                mSystem.setTelnetPort(DradalorConstant.TELNET_DEFAULT_PORT);
                mSystem.setXMLDownloadPort(DradalorConstant.HTTP_DEFAULT_PORT);
            }


        } else {
            final ProcessorSystem existingSystem = SystemManager.getInstance().getSystemById(systemId);
            // An unknown id is reported to Crittercism with the raw saved data, and editing
            // continues on the blank ProcessorSystem created above.
            if (existingSystem == null) {
                Exception ex1 = new Exception("systemID: " + String.valueOf(systemId), null);
                Crittercism.logHandledException(ex1);
                Exception ex2 = new Exception("systemData: " + SystemManager.getInstance().getRawSavedSystemData(), null);
                Crittercism.logHandledException(ex2);
            } else {
                mSystem = existingSystem;

                // Login fields are hidden when the username is null, empty, or the one fixed name
                // compared here; hidden fields are not shown, so Save skips their blank and
                // restricted-name checks.
                if (mSystem.getTelnetUsername() == null || mSystem.getTelnetUsername().equals("") || mSystem.getTelnetUsername().equals("itsthebishop")) {
                    mUserNameTextEntry.setVisibility(View.INVISIBLE);
                    mPasswordTextEntry.setVisibility(View.INVISIBLE);
                }

                //the remote access button only acts on domestic systems
                //that are not remote access systems yet
                if (!mSystem.isRemoteAccessSystem() && GUIGlobalSettings.isDomesticVersion()) {
                    mEnableRemoteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An incompatible system is probed first; a compatible one goes
                            // straight to the add flow with discovery data built from its stored
                            // values.
                            if (!mSystem.isRemoteAccessCompatible()) {
                                new EnableRemoteAccessTask().execute();
                            } else { //compatible, should check serial number
                                ProcessorDiscoveryData data = new ProcessorDiscoveryData();
                                data.setCommMode(1);
                                data.setGuid(mSystem.getGuid());
                                data.setSerialNumber(mSystem.getSerialNumber());
                                data.setIpAddress(mSystem.getUrl());
                                data.setTelnetPort(mSystem.getTelnetPort());

                                // The data travels through the RemoteAccessManager singleton, the
                                // same slot that the discovery branch above reads and clears.
                                RemoteAccessManager.getInstance().setSystemBeingAdded(data);
                                GUIHelper.startRemoteAccessAddFlow(GUISystemSettings.this);
                            }
                        }
                    });
                }
            }

            // A stored system's type is fixed; disabling the spinner also keeps its stored
            // download port from being reset by the listener.
            mSystemType.setEnabled(false);
            mSystemType.setFocusable(false);


            // A remote access system cannot have its ports, name or URL edited; otherwise the
            // button is shown only for HWQS or RadioRA 2 systems that are not demos on the
            // domestic version.
            if (existingSystem != null && existingSystem.isRemoteAccessSystem()) {
                mHTTPPortTextEntry.setEnabled(false);
                mHTTPPortTextEntry.setFocusable(false);
                mTelnetPortTextEntry.setEnabled(false);
                mTelnetPortTextEntry.setFocusable(false);
                mSystemName.setEnabled(false);
                mSystemName.setFocusable(false);
                mURLTextEntry.setEnabled(false);
                mURLTextEntry.setFocusable(false);
            } else if ((mSystem.getSystemType() == SystemType.HWQS
                    || mSystem.getSystemType() == SystemType.RADIORA2)
                    && !SystemManager.getInstance().isDemoSystem(mSystem)
                    && GUIGlobalSettings.isDomesticVersion()) {
                mEnableRemoteButton.setVisibility(View.VISIBLE);
            }

        }

        // Sets the FTP label up front for HWI; the spinner listener sets it again once the
        // selection is delivered.
        if (mSystem.getSystemType() == SystemType.HWI) {
            mHTTPPortTextView.setText(R.string.confirm_system_settings_ftp_port);
        }

    }

    private void populateSystemData() {

        // The ordinal doubles as the spinner position, matching the index mapping used by the
        // listener and by saving.
        if (mSystem.getSystemType() != null && mSystemType.getSelectedItemPosition() != mSystem.getSystemType().ordinal()) {
            mSystemType.setSelection(mSystem.getSystemType().ordinal());
        }

        mURLTextEntry.setText(mSystem.getUrl());
        mUserNameTextEntry.setText(mSystem.getTelnetUsername());
        mPasswordTextEntry.setText(mSystem.getTelnetPassword());
        mSystemName.setText(mSystem.getName());
        mTelnetPortTextEntry.setText(Integer.toString(mSystem.getTelnetPort()));

        String tmp = Integer.toString(mSystem.getXMLDownloadPort());

        mHTTPPortTextEntry.setText(tmp);
    }

    private void initDemoSystemSettings() {
        // A null URL counts as not a demo; the match ignores case.
        mDemoSystem = mSystem.getUrl() != null && mSystem.getUrl().equalsIgnoreCase("0.0.0.0");
        if (mDemoSystem) {
            mSystemName.setEnabled(false);
            mSystemName.setFocusable(false);
            mSystemName.setText(mSystem.getName());
            mURLTextEntry.setEnabled(false);
            mURLTextEntry.setFocusable(false);
            mTelnetPortTextEntry.setEnabled(false);
            mTelnetPortTextEntry.setFocusable(false);
            mHTTPPortTextEntry.setEnabled(false);
            mHTTPPortTextEntry.setFocusable(false);
            mUserNameTextEntry.setEnabled(false);
            mUserNameTextEntry.setFocusable(false);

            mPasswordTextEntry.setEnabled(false);
            mPasswordTextEntry.setFocusable(false);
        }
    }

    private String checkSettingChange(String oldSetting, String newSetting) {
        if (oldSetting != null && !oldSetting.equalsIgnoreCase(newSetting)) {
            SystemManager.getInstance().setCurrentLoadedSystem(-1);
        }

        return newSetting;
    }

    /**
     * Same as the String overload for ports: any numeric difference clears the current loaded
     * system.
     */
    private int checkSettingChange(int oldSetting, int newSetting) {
        if (oldSetting != newSetting) {
            SystemManager.getInstance().setCurrentLoadedSystem(-1);
        }
        return newSetting;
    }

    /**
     * The name is not passed through checkSettingChange, so renaming alone never clears the loaded
     * system.
     */
    private void saveSystemSettings() {
        mSystem.setName(mSystemName.getText().toString().trim());
        mSystem.setUrl(checkSettingChange(mSystem.getUrl(), mURLTextEntry.getText().toString().trim()));
        mSystem.setTelnetUsername(checkSettingChange(mSystem.getTelnetUsername(), mUserNameTextEntry.getText().toString().trim()));
        mSystem.setTelnetPassword(checkSettingChange(mSystem.getTelnetPassword(), mPasswordTextEntry.getText().toString().trim()));

        //Validate telnet/http port and default to correct value if invalid
        mSystem.setTelnetPort(checkSettingChange(mSystem.getTelnetPort(), validatePort(mTelnetPortTextEntry.getText().toString().trim(), DradalorConstant.TELNET_DEFAULT_PORT)));
        // The download port fallback comes from the type stored before the spinner's type is
        // copied in below.
        mSystem.setXMLDownloadPort(checkSettingChange(mSystem.getXMLDownloadPort(), validatePort(mHTTPPortTextEntry.getText().toString().trim(), GeneralHelper.getXMLDownloadPortForFamily(mSystem.getSystemType()))));

        if (mDemoSystem) {
            GUIManager.getInstance().setDemoMode(true);
        } else {
            GUIManager.getInstance().setDemoMode(false);
        }

        // Type is taken from the spinner position by index, last, after the ports have been
        // validated.
        mSystem.setSystemType(SystemType.values()[mSystemType.getSelectedItemPosition()]);

        // Persists the system, new or existing, and makes it the default.
        SystemManager.getInstance().addOrEditSystemAndSetAsDefault(mSystem);
    }

    /**
     * Returns the parsed port when it lies in PORT_MIN_VALUE..PORT_MAX_VALUE, otherwise
     * valueIfInvalid. Example: an empty field throws NumberFormatException and yields the
     * fallback; a number outside the range also yields the fallback.
     */
    private int validatePort(String port, int valueIfInvalid) {
        int validatedPort = valueIfInvalid;
        try {
            int checkedValue = Integer.parseInt(port);

            //Check to see if port number is within range
            if (checkedValue >= DradalorConstant.PORT_MIN_VALUE && checkedValue <= DradalorConstant.PORT_MAX_VALUE) {
                validatedPort = checkedValue;
            }
        } catch (NumberFormatException e) {
            // Not a number.  Use value set above (valueIfInvalid)
        }

        return validatedPort;
    }

    /**
     * Starts this screen for a discovered processor. The new-system id and address extra route
     * initSystemSettings into its discovery branch, and the family picks both the download port
     * and the locked type.
     */
    public static void launchSettingsScreen(Context c, ProcessorDiscoveryData proc) {
        Intent intent = new Intent(c, GUISystemSettings.class);
        intent.putExtra("com.dradalor.lutronhome.systemipaddress", proc.getIpAddress());
        intent.putExtra("com.dradalor.lutronhome.telnetportextra", proc.getTelnetPort());
        intent.putExtra("com.dradalor.lutronhome.httpportextra", GeneralHelper.getXMLDownloadPortForFamily(proc.getProductFamily()));
        intent.putExtra("com.dradalor.lutronhome.editsystems.systemtoedit", DradalorConstant.KEY_NEW_SYSTEM_BEING_ADDED);
        intent.putExtra("com.dradalor.lutronhome.familyextra", proc.getProductFamily());
        c.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean ret = super.onCreateOptionsMenu(menu);

        // The systems item is hidden while editing.
        mSystemsMenuItem.setVisible(false);

        mSaveMenuItem.setVisible(true)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Checks run in order and stop at the first failure, which shows a message
                        // and leaves the screen open; only when all pass is the system saved.
                        if (mSystemName.getText().toString().trim().equals("")) {
                            Toast.makeText(getBaseContext(), getString(R.string.blank_system_name), Toast.LENGTH_SHORT).show();
                        } else if (mURLTextEntry.getText().toString().trim().equals("")) {
                            Toast.makeText(getBaseContext(), getString(R.string.blank_system_url), Toast.LENGTH_SHORT).show();
                        } else if (mUserNameTextEntry.isShown() && mPasswordTextEntry.isShown() && mUserNameTextEntry.getText().toString().trim().equals("") && mPasswordTextEntry.getText().toString().trim().equals("")) {
                            Toast.makeText(getBaseContext(), getString(R.string.blank_username_password), Toast.LENGTH_SHORT).show();
                        } else if (mUserNameTextEntry.isShown() && mUserNameTextEntry.getText().toString().trim().equals("")) {
                            Toast.makeText(getBaseContext(), getString(R.string.blank_username_name), Toast.LENGTH_SHORT).show();
                        } else if (!mDemoSystem && mPasswordTextEntry.isShown() && mPasswordTextEntry.getText().toString().trim().equals("")) {
                            Toast.makeText(getBaseContext(), getString(R.string.blank_password_name), Toast.LENGTH_SHORT).show();
                        } else if (!mTelnetPortTextEntry.getText().toString().trim()
                                .equals(Integer.toString(validatePort(mTelnetPortTextEntry.getText().toString().trim(), DradalorConstant.TELNET_DEFAULT_PORT)))) {
                            Toast.makeText(getBaseContext(), getString(R.string.invalid_port).replace("$TYPE$", getString(R.string.telnet)), Toast.LENGTH_SHORT).show();
                        } else if (!mHTTPPortTextEntry.getText().toString().trim()
                                .equals(Integer.toString(validatePort(mHTTPPortTextEntry.getText().toString().trim(), DradalorConstant.HTTP_DEFAULT_PORT)))) {
                            Toast.makeText(getBaseContext(), getString(R.string.invalid_port).replace("$TYPE$", getString(R.string.http)), Toast.LENGTH_SHORT).show();
                        } else if ((validatePort(mHTTPPortTextEntry.getText().toString().trim(), DradalorConstant.HTTP_DEFAULT_PORT) == validatePort(mTelnetPortTextEntry.getText().toString().trim(), DradalorConstant.TELNET_DEFAULT_PORT))) {
                            Toast.makeText(getBaseContext(), getString(R.string.duplicate_port).replace("$TYPE1$", getString(R.string.telnet)).replace("$TYPE2$", getString(R.string.http)), Toast.LENGTH_SHORT).show();
                        } else if (mUserNameTextEntry.getVisibility() == View.VISIBLE && !GeneralHelper.usesValidTelnetLogin(mUserNameTextEntry.getText().toString(), SystemType.values()[mSystemType.getSelectedItemPosition()])) {
                            GUIHelper.makeGenericDialogWindow(GUISystemSettings.this, getString(R.string.new_system_using_restricted_username));
                        } else {
                            saveSystemSettings();
                            navigateUp();
                        }
                        // Returns false after handling in every branch.
                        return false;
                    }
                });

        mCancelMenuItem.setVisible(true)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        navigateUp();
                        return false;
                    }
                });


        return ret;

    }

    /**
     * Contacts the processor directly off the UI thread and then either continues to the serial
     * check or explains why remote access cannot be enabled.
     */
    private class EnableRemoteAccessTask extends AsyncTask<Void, Void, Void> {

        private ProcessorSettingsHelper.ProcInfoResult result;

        @Override
        protected void onPreExecute() {
            spinner = new ProgressDialog(GUISystemSettings.this);
            spinner.setTitle(R.string.connecting_to_system);
            spinner.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ProcessorSettingsHelper helper = new ProcessorSettingsHelper();
            // Runs on the background thread; the result is kept in the field for onPostExecute to
            // choose an error message.
            result = helper.fetchProcInfoDirectly(mSystem);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            GUIHelper.safelyDismissDialog(spinner);
            // Compatibility is checked again after the fetch; if it now holds, the serial check
            // starts with discovery data built from the system.
            if (mSystem.isRemoteAccessCompatible()) {
                new CheckSerialWhileAddingTask(GUISystemSettings.this, false).execute(
                        ProcessorDiscoveryData.fromProcessorSystem(mSystem)
                );
            } else {
                String error;
                // NOT_SUPPORTED gets the upgrade message; every other result is reported as a
                // failed telnet connection.
                if (result == ProcessorSettingsHelper.ProcInfoResult.NOT_SUPPORTED) {
                    error = getString(R.string.your_system_is_not_compatible_contact_dealer_to_upgrade);
                } else {
                    error = getString(R.string.telnet_connection_not_established_on_splash_screen);
                }
                GUIHelper.makeGenericDialogWindow(GUISystemSettings.this, error);
            }
        }
    }
}
