package com.dradalor.lutronhome.tablet;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.dradalor.lutronhome.activity.GUIHandsetActivity;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.fragment.ContMontTabFragment;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhome.tablet.fragment.EnergyTabFragment;
import com.dradalor.lutronhome.tablet.fragment.HomeGlanceTabFragment;
import com.dradalor.lutronhome.tablet.fragment.HvacHomeGlanceTabFragment;
import com.dradalor.lutronhome.tablet.fragment.HwiHomeGlanceTabFragment;
import com.dradalor.lutronhome.tablet.fragment.SchedulesTab;
import com.dradalor.lutronhomeplus.R;

import java.util.EnumMap;

/**
 * Tablet main screen. It shows the tablet tabs (Home Glance, Control and Monitor, Schedules and
 * Energy) as action bar tabs. Each tab is a fragment that registers itself through
 * registerTabFragment and is told through TabFragment when it is shown or left. The common menu,
 * the XML monitoring and the orientation preference come from GUIHandsetActivity.
 */
public class GUITablet extends GUIHandsetActivity implements TelnetDisconnectReceiver,
		TemperatureScheduleStatusCell.HvacScheduleSelected
{
	/**
	 * Bundle key for the shown tab; it stores the tab's value, not its ordinal.
	 */
	private static final String KEY_SELECTED_TAB = "com.dradalor.lutronhome.tablet.selected_tab";

	/**
	 * The tablet tabs, in the order they are shown. The value of each tab is the value the
	 * start-up preference (com.dradalor.lutronhome.application_startup_key) stores for it.
	 */
	public enum TabTypes
	{
		/**
		 * These values are what the start-up preference stores, so changing one changes which tab
		 * saved settings open. The declaration order is the tab order in setupTabs.
		 */
		HOMEGLANCE_TAB(1),
		CONTROL_MONITOR_TAB(2),
		SCHEDULE_TAB(3),
		ENERGY_TAB(4);

		private final int mValue;

		TabTypes(int value)
		{
			mValue = value;
		}

		/**
		 * Maps a stored start-up preference value to its tab.
		 *
		 * @param value the stored value
		 * @return the tab, or null if no tab has this value
		 */
		public static TabTypes fromValue(int value)
		{
			for (TabTypes type : values())
			{
				if (type.mValue == value)
				{
					return type;
				}
			}
			// Also returned for 0, the default when no tab was saved.
			return null;
		}
	}

	/**
	 * Implemented by the fragment of each tab. The fragment registers itself with
	 * registerTabFragment once its view exists.
	 */
	public interface TabFragment
	{
		/**
		 * Called when the tab is shown.
		 */
		void onSelected();

		/**
		 * Called when another tab is selected, before this tab is taken off the screen.
		 */
		void onDeselected();
	}

	private final EnumMap<TabTypes, TabFragment> mTabFragments = new EnumMap<TabTypes, TabFragment>(TabTypes.class);
	private final EnumMap<TabTypes, ActionBar.Tab> mTabs = new EnumMap<TabTypes, ActionBar.Tab>(TabTypes.class);
	private TabTypes mCurrentTab;
	private TelnetReconnectHelper mTelnetHelper;

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState)
	{
		super.onCreateOverridden(savedInstanceState);

		if (!GUIManager.getInstance().isDemoMode())
		{
			// Created only outside demo mode. In demo mode mTelnetHelper stays null, so every
			// later use checks for null or for demo mode first.
			mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
			TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
		}

		setContentView(R.layout.layout_gui_tablet);

		// A recreated screen keeps its tab; a new one opens the tab chosen in the settings
		TabTypes firstTab = null;
		if (savedInstanceState != null)
		{
			// The default of 0 matches no tab, so a bundle without the key falls through to the
			// start-up tab.
			firstTab = TabTypes.fromValue(savedInstanceState.getInt(KEY_SELECTED_TAB, 0));
		}
		if (firstTab == null)
		{
			firstTab = getStartupTab();
		}

		setupTabs(firstTab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Null until the first onTabSelected, and then nothing is saved.
		if (mCurrentTab != null)
		{
			outState.putInt(KEY_SELECTED_TAB, mCurrentTab.mValue);
		}
	}

	@Override
	protected void onResumeOverridden()
	{
		super.onResumeOverridden();

		GUIHelper.logFlurryEvent("navigation.guitablet.loaded");

		// Reconnect first, then compare the XML, and only outside demo mode.
		if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null)
		{
			mTelnetHelper.reconnectIfNeeded();
			mTelnetHelper.checkIfXmlIsOutOfDate(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (mTelnetHelper != null)
		{
			mTelnetHelper.dismissPopups();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Mirrors the registration in onCreateOverridden and runs before super.onDestroy, so the
		// telnet manager no longer calls a destroyed screen.
		if (!GUIManager.getInstance().isDemoMode())
		{
			TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
			if (mTelnetHelper != null)
			{
				mTelnetHelper.dismissPopups();
				mTelnetHelper.stopMonitoringConnection();
				mTelnetHelper.nullOutContext();
			}
		}

		super.onDestroy();
	}

	@Override
	public void telnetDisconnected()
	{
		if (!isFinishing() && !GUIManager.getInstance().isDemoMode())
		{
			// Outside demo mode mTelnetHelper is always set, since onCreateOverridden creates it
			// under the same condition.
			mTelnetHelper.handleDisconnect();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button belongs to the tabs (the area drawer of the control tab on small
		// tablets), so it is passed on to the fragments instead of navigating up.
		if (item.getItemId() == android.R.id.home)
		{
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// The shown tab gets the first chance, so an open editor can ask before it is closed
		TabFragment current = mTabFragments.get(mCurrentTab);
		if (current instanceof DradalorFragment && ((DradalorFragment) current).handleBack())
		{
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Called by a tab fragment once its view exists (each time its tab is shown). The tab
	 * currently selected is told so once its own fragments exist.
	 *
	 * @param tabFragment the fragment of the tab
	 * @param tabType the tab it belongs to
	 */
	public void registerTabFragment(final TabFragment tabFragment, final TabTypes tabType)
	{
		mTabFragments.put(tabType, tabFragment);

		if (tabType == mCurrentTab)
		{
			// A tab registers while it is being created, before the fragments in its own layout are
			// (the schedule list picks its first schedule then), so it is told once they are.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked again when it runs: the tab may have changed, or a newer fragment
					// may have registered, by then.
					if (mCurrentTab == tabType && mTabFragments.get(tabType) == tabFragment)
					{
						tabFragment.onSelected();
					}
				}
			});
		}
	}

	/**
	 * A temperature cell's schedule button: the Schedules tab opens on the HVAC that the cell has
	 * put into GUIManager's selected schedule.
	 */
	@Override
	public void loadHvacSchedule()
	{
		// A tab shown before is told here, once its view is back on screen (its editor sets the
		// header there); a new one opens on the selected schedule when it registers (onSelected).
		TabFragment schedules = mTabFragments.get(TabTypes.SCHEDULE_TAB);
		getActionBar().selectTab(mTabs.get(TabTypes.SCHEDULE_TAB));
		// Runs the attach now, so the tab's view is back before onScheduleSelected is called.
		getFragmentManager().executePendingTransactions();
		if (schedules instanceof SchedulesTab)
		{
			((SchedulesTab) schedules).onScheduleSelected(GUIManager.getInstance().getSelectedSchedule());
		}
	}

	/**
	 * Called when a tablet editor has closed. An XML update that was postponed while editing is
	 * loaded now.
	 */
	public void notifyDoneEditing()
	{
		if (TelnetReconnectHelper.getXMLUpdatePostponed())
		{
			reloadXML(null);
		}
	}

	/**
	 * Reads the tab chosen in the start-up preference; Home Glance if the value is not a tab.
	 */
	private TabTypes getStartupTab()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default "1" is Home Glance. A stored value that is not a number makes parseInt
		// throw.
		String startupValue = prefs.getString("com.dradalor.lutronhome.application_startup_key", Integer.toString(1));
		TabTypes tab = TabTypes.fromValue(Integer.parseInt(startupValue));

		DebugLog.getInstance().debugLog("GUITablet getStartupTab: " + startupValue + " " + tab);

		return (tab != null) ? tab : TabTypes.HOMEGLANCE_TAB;
	}

	/**
	 * Adds a tab for each tab type the project has content for and selects the given one, or
	 * Home Glance if the given one is not shown.
	 */
	private void setupTabs(TabTypes selectedTab)
	{
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// For example, a stored Energy tab in a project without green modes opens Home Glance
		// instead.
		if (!isTabShown(selectedTab))
		{
			selectedTab = TabTypes.HOMEGLANCE_TAB;
		}

		for (TabTypes type : TabTypes.values())
		{
			if (isTabShown(type))
			{
				mTabs.put(type, bar.newTab().setText(getTabTitle(type)).setTabListener(new TabListener(type)));
				bar.addTab(mTabs.get(type), type == selectedTab);
			}
		}
	}

	/**
	 * Schedules are shown only with timeclocks or schedulable HVACs (the schedule list needs at
	 * least one entry) and Energy only with green modes.
	 */
	private static boolean isTabShown(TabTypes type)
	{
		switch (type)
		{
			case SCHEDULE_TAB:
				return Project.getInstance().getTimeClockList().size() > 0
						|| Project.getInstance().getSchedulableHVACs().size() > 0;
			case ENERGY_TAB:
				return Project.getInstance().getGreenModeList().size() > 0;
			default:
				return true;
		}
	}

	private static int getTabTitle(TabTypes type)
	{
		switch (type)
		{
			case CONTROL_MONITOR_TAB:
				return R.string.tablet_tab_control_monitor;
			case SCHEDULE_TAB:
				return R.string.tablet_tab_schedules;
			case ENERGY_TAB:
				return R.string.tablet_tab_energy;
			default:
				return R.string.tablet_tab_homeglance;
		}
	}

	/**
	 * Creates the fragment of a tab. Home Glance has an HWI variant (vacation and security, all
	 * timeclocks) and a variant with the temperature overview for projects with HVACs.
	 */
	private static Fragment createTabFragment(TabTypes type)
	{
		switch (type)
		{
			case CONTROL_MONITOR_TAB:
				return new ContMontTabFragment();
			case SCHEDULE_TAB:
				return new SchedulesTab();
			case ENERGY_TAB:
				return new EnergyTabFragment();
			default:
				// HWI is checked first, so an HWI project with HVACs still gets the HWI variant.
				if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI)
				{
					return new HwiHomeGlanceTabFragment();
				}
				else if (Project.getInstance().getHVACs().size() > 0)
				{
					return new HvacHomeGlanceTabFragment();
				}
				return new HomeGlanceTabFragment();
		}
	}

	/**
	 * Adds the tab's fragment when its tab is first selected, then attaches and detaches it as
	 * the tab is selected and left. The fragment is found by the tab's name.
	 */
	private class TabListener implements ActionBar.TabListener
	{
		private final TabTypes mType;
		private Fragment mFragment;

		TabListener(TabTypes type)
		{
			mType = type;

			// After a restart the fragment manager has restored the fragment; it stays detached
			// until its tab is selected.
			mFragment = getFragmentManager().findFragmentByTag(type.name());
			if (mFragment != null && !mFragment.isDetached())
			{
				getFragmentManager().beginTransaction().detach(mFragment).commit();
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
		{
			// Set before the fragment is shown, so its registration finds it selected
			mCurrentTab = mType;

			if (mFragment == null)
			{
				mFragment = createTabFragment(mType);
				ft.add(R.id.tablet_tab_content, mFragment, mType.name());
			}
			else
			{
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
		{
			TabFragment tabFragment = mTabFragments.get(mType);
			if (tabFragment != null)
			{
				// Called before the detach is added, so the fragment still has its view when it is
				// told.
				tabFragment.onDeselected();
			}

			if (mFragment != null)
			{
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
		{
		}
	}

	/**
	 * The handler for handling the reconnections with telnet
	 */
	private static class TelnetReconnectionHandler extends DradalorHandler<GUITablet>
	{
		public TelnetReconnectionHandler(GUITablet target)
		{
			super(target);
		}

		@Override
		public void handleMsg(Message msg)
		{
			if (!getTarget().isFinishing())
			{
				// mTelnetHelper is set whenever this handler exists, since both are created
				// together in onCreateOverridden.
				getTarget().mTelnetHelper.dismissPopups();
				if (!getTarget().mTelnetHelper.connected())
				{
					getTarget().mTelnetHelper.showNoTelnetConnectionPopup();
				}
			}
		}
	}
}
