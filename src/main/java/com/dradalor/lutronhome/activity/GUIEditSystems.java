/*
 * Lists the stored processor systems so the user can open one, and offers a long-press menu to
 * edit, delete, re-download or send diagnostics for a system. onCreateOverridden reads the edit
 * permission and the demo-visibility preferences, and pushes the demo flags into GUIManager. Each
 * onResumeOverridden rebuilds the list through populateList, which filters demo systems by those
 * flags and sorts the rest. It then wires the click and context-menu listeners and, if the
 * remote-access login is still valid, starts CloudRefresh, which rebuilds the list again when it
 * succeeds. Every row carries its ProcessorSystem as the view tag, and all the click handlers read
 * it back from there.
 */
package com.dradalor.lutronhome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class GUIEditSystems extends MenuActivity {

    /**
     * Backing list for the adapter; populateList replaces it with a new list on every call, so any
     * reference to the previous list no longer reflects the screen.
     */
    private ArrayList<ProcessorSystem> mUIBoundAreasList;
    /**
     * Kept as a field rather than a local so the dialog callback in loadSystem can start it later;
     * a second loadSystem call before that dialog is confirmed overwrites it.
     */
    private Intent mIntent;
    /**
     * Gates the context menu; defaults to true when the preference was never written, and
     * onSharedPreferenceChanged keeps it current.
     */
    private boolean mEditPermission;
    /**
     * Null until populateList first runs, so anything touching the list view must come after it.
     */
    private ListView mSystemListView;

    /**
     * Returning false opts this screen out of the base class's project-loaded requirement, so it
     * can open with no system loaded.
     */
    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_editsystems);
        setupDrawer();

        // Tablets get no up/home affordance here; phones expose the navigation drawer instead.
        if (GUIGlobalSettings.isTablet() && getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setHomeButtonEnabled(false);
        } else
            showDrawerNav();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mEditPermission = prefs.getBoolean("com.dradalor.lutronhome.edit_systems_permission", true);

        updateDemoSystemEnabled(prefs);
        
        getActionBar().setTitle(R.string.select_systems_header);
    }

    /**
     * A null set (preference never saved) enables all three demos; otherwise each demo is enabled
     * only if its key is in the set. For example, a set holding only the HWI key gives RA2 false,
     * HWQS false, HWI true, and an empty set disables all three.
     */
    private void updateDemoSystemEnabled(SharedPreferences prefs) {

        Set<String> enabledDemoSystems = prefs.getStringSet("com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY", null);
        GUIManager.getInstance().setRadioRaDemoEnabled(enabledDemoSystems == null || enabledDemoSystems.contains("com.dradalor.lutronhome.show_RA2_demo"));
        GUIManager.getInstance().setHomeWorksDemoEnabled(enabledDemoSystems == null || enabledDemoSystems.contains("com.dradalor.lutronhome.show_HWQS_demo"));
        GUIManager.getInstance().setHWIDemoEnabled(enabledDemoSystems == null || enabledDemoSystems.contains("com.dradalor.lutronhome.show_HWI_demo"));
    }

    @Override
    public void onResumeOverridden() {
        super.onResumeOverridden();

        // Must run before initContextMenu, because populateList assigns mSystemListView; in the
        // reverse order the first resume would dereference null.
        addSystems();
        initContextMenu();

        GUIHelper.logFlurryEvent("navigation.guieditsystems.loaded");
    }

    private void initContextMenu() {

        // registerForContextMenu installs the activity as the list's context-menu listener, and
        // the setOnCreateContextMenuListener call below replaces it with the anonymous listener,
        // so menus for this list are built there.
        registerForContextMenu(mSystemListView);
        mSystemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ProcessorSystem that SystemAdapter.getView stored on the row.
                loadSystem((ProcessorSystem) view.getTag());
            }
        });
        mSystemListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // Without edit permission no items are inflated, so the long-press offers nothing.
                if (mEditPermission) {
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.menu_edit_systems, menu);

                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

                    ProcessorSystem system = (ProcessorSystem) info.targetView.getTag();

                    if (system != null) {
                        menu.setHeaderTitle(getLocalizedSystemName(system));

                        // While the remote-access login is valid, remote-access systems lose the
                        // delete entry; when a new login is required, delete stays available for
                        // them too.
                        if (!RemoteAccessManager.getInstance(GUIEditSystems.this).isNewLoginRequired()) {
                            if (system.isRemoteAccessSystem())
                                menu.removeItem(R.id.delete_system);
                        }
                    }
                }
            };
        });

    }

    /**
     * If the chosen system is already loaded, goes straight to the area screen (phone) or the
     * tablet screen; otherwise it makes the system the default and restarts through the splash
     * screen with the load-root-area extra. Both paths clear the task, so the back stack is
     * discarded.
     */
    private void loadSystem(ProcessorSystem system) {
        if (system != null) {

            if (system.getID() == SystemManager.getInstance().getCurrentLoadedSystemID()) {

                if (!GUIGlobalSettings.isTablet())
                    mIntent = new Intent(this, GUIAreaList.class);
                else
                    mIntent = new Intent(this, GUITablet.class);

            } else {

                SystemManager.getInstance().setAsDefault(system);
                mIntent = new Intent(this, GUISplashScreen.class);
                mIntent.putExtra("com.dradalor.lutronhome.load_root_area", true);

            }

            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // For a system whose telnet login fails the check, the navigation waits behind a
            // dialog and happens from its click listener; otherwise it starts at once.
            if (!GeneralHelper.usesValidTelnetLogin(system)) {
                GUIHelper.makeGenericDialogWindow(GUIEditSystems.this,
                                                  getString(R.string.existing_system_using_restricted_username),
                                                  new DialogInterface.OnClickListener() {

                                                      @Override
                                                      public void onClick(DialogInterface dialog, int which) {
                                                          GUIEditSystems.this.startActivity(mIntent);
                                                      }
                                                  });
            }
            else
                startActivity(mIntent);

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Starts as handled; it becomes false when the row has no tagged system, or whatever the
        // base class returns for unknown items.
        boolean ret = true;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final ProcessorSystem system = (ProcessorSystem) info.targetView.getTag();

        if (system != null) {

            switch (item.getItemId()) {

            case R.id.edit_system: {
                Intent editIntent = new Intent(this, GUISystemSettings.class);
                // Only the ID is passed, so the settings screen looks the system up itself.
                editIntent.putExtra("com.dradalor.lutronhome.editsystems.systemtoedit", system.getID());
                startActivity(editIntent);
            }
                break;
            case R.id.delete_system:

                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(getString(R.string.delete_confirmation))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ProcessorSystem theDefaultSystem = null;
                                    try {
                                        // If no system is loaded, the exception is swallowed and
                                        // theDefaultSystem stays null, which makes wasDefault
                                        // false.
                                        theDefaultSystem = SystemManager.getInstance().getDefaultSystem();
                                    }
                                    catch (SystemNotLoadedException e) {
                                        // Do nothing
                                    }

                                    // Computed before deleteSystem, because after deletion the
                                    // default may no longer be this system.
                                    boolean wasDefault = (theDefaultSystem != null && theDefaultSystem.getID() == system.getID());

                                    SystemManager.getInstance().deleteSystem(system.getID(), GUIEditSystems.this);


                                    // Reopens this screen so the list reflects the deletion; only
                                    // on a tablet, when the deleted system was the default, is the
                                    // task cleared as well.
                                    Intent restartIntent = new Intent(GUIEditSystems.this, GUIEditSystems.class);

                                    if(GUIGlobalSettings.isTablet() && wasDefault){
                                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }

                                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(restartIntent);
                                }

                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing!
                                }
                            });

                AlertDialog alert = alertBuilder.create();
                alert.show();
                break;

            case R.id.redownload_system: {
                // With the current loaded ID set to -1, the ID comparison in loadSystem fails for
                // any system whose ID is not -1, so loadSystem takes the splash-screen path that
                // sets the default and loads the root area.
                SystemManager.getInstance().setCurrentLoadedSystem(-1);
                system.setExportDateAndTime(null);
                system.setRuntimeExportDateAndTime(null);
                loadSystem(system);
            }
                break;

            case R.id.send_diagnostics: {
                GeneralHelper genHelper = new GeneralHelper();
                genHelper.launchFeedback(this, system);
            }
                break;

            default:
                // Items this switch does not know are left to MenuActivity.
                ret = super.onContextItemSelected(item);
                break;
            }
        } else {

            ret = false;
        }

        return ret;
    }

    private void addSystems() {

        populateList();

        // The cloud refresh runs only while the remote-access login is still valid; the local list
        // is shown first either way.
        if (!RemoteAccessManager.getInstance(this).isNewLoginRequired()) {
            CloudRefresh cRefresh = new CloudRefresh();
            cRefresh.execute();
        }

    }

    private void populateList() {
        mSystemListView = (ListView) findViewById(R.id.editsystems_systemslist);
        mUIBoundAreasList = new ArrayList<ProcessorSystem>();
        // A fresh adapter is created around the new list on every call, including the call made
        // after a cloud refresh.
        SystemAdapter mListAdapter = new SystemAdapter(this, R.layout.layout_editsystems_row, mUIBoundAreasList);
        mSystemListView.setAdapter(mListAdapter);

        // Each demo system is added only when its GUIManager flag is on; every non-demo system is
        // always added.
        for (ProcessorSystem system : SystemManager.getInstance().getSystems()) {
            if (SystemManager.getInstance().isHomeWorksDemo(system)) {
                if (GUIManager.getInstance().isHomeWorksDemoEnabled())
                    mUIBoundAreasList.add(system);
            }
            else if (SystemManager.getInstance().isRadioRa2Demo(system)) {
                if (GUIManager.getInstance().isRadioRaDemoEnabled())
                    mUIBoundAreasList.add(system);
            }
            else if (SystemManager.getInstance().isHWIDemo(system)) {
                if (GUIManager.getInstance().isHWIDemoEnabled())
                    mUIBoundAreasList.add(system);
            }
            else
                mUIBoundAreasList.add(system);
            
            // Demo systems first, then ascending by ID
            Collections.sort(mUIBoundAreasList, new Comparator<ProcessorSystem>() {

                @Override
                public int compare(ProcessorSystem lhs, ProcessorSystem rhs) {
                    int ret;
                    // Example: demo systems with IDs 5 and 2 and user systems with IDs 3 and 1
                    // sort as 2, 5, 1, 3. The sort sits inside the loop, so it runs after each
                    // addition; the final order is the same as one sort at the end.
                    boolean lhsIsDemoSystem = SystemManager.getInstance().isDemoSystem(lhs);
                    boolean rhsIsDemoSystem = SystemManager.getInstance().isDemoSystem(rhs);
                    
                    if (lhsIsDemoSystem && !rhsIsDemoSystem)
                        ret = -1;
                    else if (!lhsIsDemoSystem && rhsIsDemoSystem)
                        ret = 1;
                    else
                        ret = (lhs.getID() < rhs.getID() ? -1 : (lhs.getID() == rhs.getID() ? 0 : 1));
                    return ret;
                }
            });
        }
    }
    
    
    /**
     * Demo systems show a localized resource string instead of their stored name. The RA2 check
     * comes first, so a system matching more than one demo test gets the RA2 label.
     */
    private String getLocalizedSystemName(ProcessorSystem system){
        String systemName;
        if (SystemManager.getInstance().isRadioRa2Demo(system))
            systemName = getString(R.string.RA2_demo);
        else if (SystemManager.getInstance().isHomeWorksDemo(system))
            systemName = getString(R.string.HWQS_demo);
        else if (SystemManager.getInstance().isHWIDemo(system))
            systemName = getString(R.string.hwi_demo);
        else
            systemName = system.getName();
        
        return systemName;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A permission change takes effect on the next long-press. A demo-setting change only
        // updates the GUIManager flags; the visible list changes on the next populateList, at
        // resume or after a cloud refresh.
        if (key.equals("com.dradalor.lutronhome.edit_systems_permission")) {
            mEditPermission = prefs.getBoolean("com.dradalor.lutronhome.edit_systems_permission", true);
        }
        else if (key.equals("com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY")) {
            updateDemoSystemEnabled(prefs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);

        // The systems entry is hidden because this screen is that destination.
        mSystemsMenuItem.setVisible(false);

        mAddMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(GUIEditSystems.this, GUIAddSystem.class);
                startActivity(intent);
                // Returning false lets the framework continue its normal menu-item handling after
                // the activity is started.
                return false;
            }
        });

        // The cloud entry exists only in the domestic version. It leads to login when a new one is
        // required, and to the account screen otherwise.
        if (GUIGlobalSettings.isDomesticVersion()) {
            mCloudMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (RemoteAccessManager.getInstance(GUIEditSystems.this).isNewLoginRequired()) {
                        Intent intent = new Intent(GUIEditSystems.this, GuiRemoteAccessLogin.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GUIEditSystems.this, GuiRemoteAccessAccount.class);
                        startActivity(intent);
                    }
                    return false;
                }
            });
        }

        return ret;
    }

    /**
     * Row adapter that reuses recycled row views, tags each row with its system, and marks the
     * default system.
     */
    private class SystemAdapter extends ArrayAdapter<ProcessorSystem> {
        private final ArrayList<ProcessorSystem> items;

        public SystemAdapter(Context context, int textViewResourceId, ArrayList<ProcessorSystem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates only when no recycled view was supplied.
                v = vi.inflate(R.layout.layout_editsystems_row, null);
            }

            ProcessorSystem system = items.get(position);
            if (system != null) {

                // The tag is set first so the click and context-menu handlers can recover the
                // system from the row.
                v.setTag(system);
                TextView tt = (TextView) v.findViewById(R.id.editsystems_name);
                TextView defaultText = (TextView) v.findViewById(R.id.editsystems_default);

                if (tt != null) {
                    tt.setText(getLocalizedSystemName(system));
                }

                if (defaultText != null) {
                    // The marker must be explicitly hidden for non-default rows, because a
                    // recycled view may still have it visible from an earlier row.
                    if (SystemManager.getInstance().isDefaultSystem(system)) {
                        defaultText.setText(getString(R.string.default_system));
                        defaultText.setVisibility(View.VISIBLE);
                    } else {
                        defaultText.setVisibility(View.GONE);
                    }

                }

            }
            return v;
        }
    }

    /**
     * Fetches remote-access data off the main thread and rebuilds the list only if the fetch
     * reports success. status is written in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the main thread.
     */
    private class CloudRefresh extends AsyncTask<Void, Void, Void> {

        boolean status = false;

        @Override
        protected Void doInBackground(Void... params) {

            // status stays false unless getDradalorInfo returns true, so a failed fetch leaves the
            // locally built list untouched.
            if (RemoteAccessManager.getInstance(GUIEditSystems.this).getDradalorInfo())
                status = true;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (status) {
                // onPostExecute already runs on the main thread, so this runnable executes
                // populateList right away.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        populateList();
                    }
                });
            }
        }

    }
}
