/*
 * Area list variant that shows the areas in the activity's navigation drawer rather than in its
 * own layout. Loading follows the base class (onResume → loadAreas), but fillAreaList always lists
 * the root's children and loadUI hands off to setupDrawer. setupDrawer finds drawer_layout and
 * left_drawer in the activity, fills and highlights the list, wires clicks and attaches an
 * ActionBarDrawerToggle. setupHeader rebuilds the drawer only after loadUI has completed once, and
 * action bar clicks are forwarded to the toggle.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.AreaListDrawerLayout;
import com.dradalor.lutronhomeplus.R;

public class AreaListDrawer extends AreaListFragment
{
	private DrawerLayout mDrawerLayout;
	private AreaListDrawerLayout mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set once loadUI has chosen an area; until then setupHeader, which the base calls from
	 * onAttach, does nothing because the list is not yet filled.
	 */
	private boolean mActivityCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContentView = inflater.inflate(R.layout.layout_generic, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The toggle exists only if setupDrawer already ran; syncState matches the indicator to
		// the drawer's open state.
		if(mDrawerToggle != null)
			mDrawerToggle.syncState();
		// Required for this fragment to receive onOptionsItemSelected for the action bar icon.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toggle consumes the app icon click to open or close the drawer.
		if(mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void loadUI(Area leafAreaThatWasSelected)
	{
		// With no area carried over from loadAreas, the first list entry is picked.
		if(leafAreaThatWasSelected == null && mAreasList != null && mAreasList.size() > 0)
			leafAreaThatWasSelected = mAreasList.get(0);

		if(leafAreaThatWasSelected != null)
		{
			// Set before setupDrawer, which uses mArea to choose the entry to highlight.
			mArea = leafAreaThatWasSelected;
			setupDrawer();
			if(mArea != null)
			{
				setCurrentArea(mArea);
				if(mListener == null)
					setListener();
				if(mListener != null)
					mListener.onAreaSelected();
			}
			// Only a non-null selection enables the header path; an empty list leaves setupHeader
			// inactive.
			mActivityCreated = true;
		}
	}

	@Override
	public void setupHeader()
	{
		if(mActivityCreated)
		{
			setupDrawer();
			if(mArea != null)
			{
				setCurrentArea(mArea);
				if(mListener == null)
					setListener();
			}

		}
	}

	@Override
	protected void fillAreaList()
	{
		try
		{
			// mArea is reset to the root so the list always shows top-level areas, and the base
			// can add the whole home entry; loadUI later replaces mArea with the chosen area.
			mArea = Project.getInstance().getRootArea();
		}
		catch (SystemNotLoadedException e)
		{
			e.printStackTrace();
		}
		super.fillAreaList();
	}

	public void setupDrawer()
	{
		// Both views come from the activity's layout, not this fragment's; without drawer_layout
		// nothing is set up.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (AreaListDrawerLayout) getActivity().findViewById(R.id.left_drawer);
		if(mDrawerLayout != null)
		{
			mDrawerList.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// Each drawer entry carries its Area as the tag.
					Area a = (Area) view.getTag();
					mArea = a;
					setCurrentArea(a);
					setSelected((TextView) view.findViewById(R.id.item_title));

					if(mListener == null)
						setListener();
					if(mListener != null)
						mListener.onAreaSelected();

					mDrawerLayout.closeDrawers();
				}

			});

			// Cleared before refilling so repeated setupDrawer calls do not stack entries.
			mDrawerList.removeAllViews();
			TextView textToHighlight = mDrawerList.setRootAreaListAndGetSelected(mAreasList, mArea);
			if(textToHighlight != null)
				setSelected(textToHighlight);

			// set a custom shadow that overlays the main content when the drawer opens
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_holo_dark, Gravity.START);
			// enable ActionBar app icon to behave as action to toggle nav drawer
			TypedValue resId = new TypedValue();
			// Resolves the theme attribute to the drawable resource id the toggle shows.
			getActivity().getTheme().resolveAttribute(R.attr.ic_drawer, resId, true);
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(
					this.getActivity(), /* host Activity */
					mDrawerLayout, /* DrawerLayout object */
					resId.resourceId, /* nav drawer image to replace 'Up' caret */
					R.string.drawer_open, /* "open drawer" description for accessibility */
					R.string.drawer_close
			/* "close drawer" description for accessibility */
			);
			// A new toggle is built on each call and replaces the previous drawer listener.
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerToggle.syncState();
		}

	}

}
