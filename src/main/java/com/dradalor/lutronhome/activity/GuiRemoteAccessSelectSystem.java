/*
 * Lists processor systems that can be set up for remote access, merging saved systems with those
 * found by network discovery. A background task clears the shared lists, GUID set and discovery
 * map, then refills them from saved systems first and discovery second. On the UI thread it writes
 * the footer and header text and puts the compatible list into the adapter. The GUID set keeps a
 * discovered system that is already listed from a saved one out of the list. Tapping a row hands
 * the system, with its discovery data when present, to ProcessorSettingsHelper for verification.
 */
package com.dradalor.lutronhome.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.ProcessorSettingsHelper;
import com.dradalor.lutronhome.communication.ProcessorDiscovery;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorDiscoveryDataList;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuiRemoteAccessSelectSystem extends MenuActivity
{
	private ListView compatibleSystemsListView;
	/**
	 * Only this list reaches the adapter; incompatibleSystems only feeds the footer text.
	 */
	private final List<ProcessorSystem> compatibleSystems = new ArrayList<ProcessorSystem>();
	private final List<ProcessorSystem> incompatibleSystems = new ArrayList<ProcessorSystem>();
	/**
	 * GUIDs already in compatibleSystems, checked during discovery so no GUID is listed twice.
	 */
	private final Set<String> guidsInList = new HashSet<String>();
	/**
	 * Filled only for compatible systems found by discovery.
	 */
	private final Map<ProcessorSystem, ProcessorDiscoveryData> procToDataMap = new HashMap<ProcessorSystem, ProcessorDiscoveryData>();
	private TextView footerText;
	private TextView headerText;
	private Dialog spinner;
	private AsyncTask<Void, Void, Void> populateTask;

	@Override
	protected boolean isProjectLoadedSanityRequired()
	{
		return false;
	}

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState)
	{
		super.onCreateOverridden(savedInstanceState);
		setContentView(R.layout.layout_remote_access_select_system);

		setupDrawer();
		showUpNav();
		if (getActionBar() != null)
		{
			getActionBar().setTitle(R.string.select_a_system);
		}

		footerText = (TextView) findViewById(R.id.remote_access_select_system_text_footer);
		headerText = (TextView) findViewById(R.id.remote_access_select_system_text_header);

		compatibleSystemsListView = (ListView) findViewById(R.id.remote_access_select_system_list);
		compatibleSystemsListView.setOnItemClickListener(discoveredDeviceClickedHandler);

		// The adapter starts from a copy of the list, which is empty here, and is refilled after
		// each task run.
		ArrayAdapter<ProcessorSystem> arrayAdapter = new ArrayAdapter<ProcessorSystem>(this, android.R.layout.simple_list_item_1, new ArrayList<ProcessorSystem>(compatibleSystems));
		compatibleSystemsListView.setAdapter(arrayAdapter);

		// The reference lets the refresh item avoid starting a second run while this one is
		// active.
		populateTask = new PopulateListTask().execute();
	}

	@Override
	public void onResumeOverridden()
	{
		super.onResumeOverridden();
		GUIHelper.logFlurryEvent("navigation.guiremoteaccessselectsystem.loaded");
	}

	private final AdapterView.OnItemClickListener discoveredDeviceClickedHandler = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			ProcessorSystem system = (ProcessorSystem) compatibleSystemsListView.getAdapter().getItem(position);
			ProcessorSettingsHelper helper = new ProcessorSettingsHelper();
			// A system with no discovery entry, such as a saved one, gets discovery data built
			// from the system itself.
			helper.verifySystemToAdd(GuiRemoteAccessSelectSystem.this, procToDataMap.containsKey(system) ? procToDataMap.get(system) : ProcessorDiscoveryData.fromProcessorSystem(system), false);

		}
	};

	private void goThroughSavedSystems()
	{
		List<ProcessorSystem> systems = SystemManager.getInstance().getSystems();
		for (ProcessorSystem system : systems)
		{
			getInfoIfNeededAndAddToList(system);
		}
	}

	/**
	 * Remote access and demo systems are skipped. Compatible systems are listed as they are. Of
	 * the rest, only HWQS and RADIORA2 are queried directly: success adds them to the list,
	 * failure marks them incompatible. Runs from doInBackground, so the direct query stays off the
	 * UI thread.
	 */
	private void getInfoIfNeededAndAddToList(ProcessorSystem system)
	{
		if (system.isRemoteAccessSystem() || SystemManager.getInstance().isDemoSystem(system))
		{
			return;
		}
		else
		{
			if (system.isRemoteAccessCompatible())
			{
				compatibleSystems.add(system);
				guidsInList.add(system.getGuid());
			}
			else
			{
				// Other system types are neither listed nor mentioned in the footer.
				if (system.getSystemType() != SystemType.HWQS && system.getSystemType() != SystemType.RADIORA2)
				{
					return; // System doesn't support it
				}

				ProcessorSettingsHelper helper = new ProcessorSettingsHelper();
				if (helper.fetchProcInfoDirectly(system) == ProcessorSettingsHelper.ProcInfoResult.SUCCESS)
				{
					compatibleSystems.add(system);
					guidsInList.add(system.getGuid());
				}
				else
				{
					incompatibleSystems.add(system);
				}
			}
		}
	}

	private void discoverSystems()
	{
		// With WiFi off only saved systems can appear.
		if (GeneralHelper.isWifiEnabled())
		{
			ProcessorDiscovery discovery = new ProcessorDiscovery();
			ProcessorDiscoveryDataList discoveredList = discovery.getProcs(4000);
			if (discoveredList != null)
			{
				for (ProcessorDiscoveryData discoveryData : discoveredList)
				{
					ProcessorSystem system = SystemManager.convertDiscoveryDataIntoSystem(discoveryData);

					// A compatible system already listed from the saved systems is not added
					// again, but its discovery data is still mapped.
					if (system.isRemoteAccessCompatible())
					{
						if (!guidsInList.contains(system.getGuid()))
						{
							compatibleSystems.add(system);
							guidsInList.add(system.getGuid());
						}
						procToDataMap.put(system, discoveryData);
					}
					else if (system.getSystemType() == SystemType.HWQS || system.getSystemType() == SystemType.RADIORA2)
					{
						// An unnamed system is labelled as its IP address, a space and its product
						// type, so the footer has something to show.
						if (system.getName() == null || system.getName().equals(""))
						{
							system.setName(discoveryData.getIpAddress() + " " + discoveryData.getProductType());
						}
						incompatibleSystems.add(system);
					}
				}
			}
		}
	}

	private void updateScreenAboutIncompatibleSystems()
	{
		// One system gives the single-system text with $SYSTEM_NAME$ replaced. With systems A and
		// B, the general text is followed by "\r\nA\r\nB", one name per line.
		if (incompatibleSystems.size() > 0)
		{
			String textToAdd = "";
			if (incompatibleSystems.size() == 1)
			{
				textToAdd = getString(R.string.to_enable_for_specific_system);
				textToAdd = textToAdd.replace("$SYSTEM_NAME$", incompatibleSystems.get(0).getName());
			}
			else
			{
				textToAdd = getString(R.string.to_enable_for_following_systems);
				for (ProcessorSystem system : incompatibleSystems)
				{
					textToAdd += "\r\n" + system.getName();
				}
			}

			footerText.setText(textToAdd);
		}

		// The header stays blank, as cleared in onPreExecute, unless no compatible system was
		// found.
		if (compatibleSystems.size() == 0)
		{
			headerText.setText(R.string.no_remote_access_systems);
		}
	}

	private class PopulateListTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so each refresh starts from empty
			// collections and blank texts.
			spinner = new ProgressDialog(GuiRemoteAccessSelectSystem.this);
			spinner.setTitle(R.string.addsystem_searchingfordevices);
			spinner.show();
			compatibleSystems.clear();
			incompatibleSystems.clear();
			guidsInList.clear();
			procToDataMap.clear();

			footerText.setText("");
			headerText.setText("");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			goThroughSavedSystems();
			discoverSystems();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			updateScreenAboutIncompatibleSystems();
			GUIHelper.safelyDismissDialog(spinner);
			// The adapter is only touched here on the UI thread; the background step only fills
			// the plain lists.
			ArrayAdapter<ProcessorSystem> adapter = (ArrayAdapter<ProcessorSystem>) compatibleSystemsListView.getAdapter();
			adapter.clear();
			adapter.addAll(compatibleSystems);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean ret = super.onCreateOptionsMenu(menu);

		// Refresh starts a new run only when none exists or the last one has finished; returning
		// false leaves the click open to other handlers.
		mRefreshMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			public boolean onMenuItemClick(MenuItem item)
			{
				if (populateTask == null || populateTask.getStatus() == AsyncTask.Status.FINISHED)
				{
					populateTask = new PopulateListTask().execute();
				}
				return false;
			}
		});

		return ret;
	}
}
