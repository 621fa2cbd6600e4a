/*
 * Shows the project's areas as a selectable list and reports each selection to an
 * OnAreaSelectedListener, which is the activity or else the target fragment. The current area is
 * shared through GUIManager's last state object, which both selection and loading read and write.
 * onResume drives loadAreas: it starts from that object or the root, moves up from a selected area
 * to its parent, drills once from the root down the first children when whole home is hidden, then
 * loadUI fills mAreasList with the root's children (whole home first when enabled) and builds the
 * left_drawer list. The show_whole_home preference is tracked live and rearms the drill.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.AreaListHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.lhcexceptions.WholeHomeAreaNotCreatedException;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.AreaListDrawerLayout;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class AreaListFragment extends DradalorFragment implements OnSharedPreferenceChangeListener
{
	private static final String TAG = AreaListFragment.class.getSimpleName();

	/**
	 * Notified after each selection; the new area is available through GUIManager rather than as
	 * an argument.
	 */
	public interface OnAreaSelectedListener
	{
		public void onAreaSelected();
	}

	protected OnAreaSelectedListener mListener;
	protected View mContentView;
	protected Area mArea;
	protected ArrayList<Area> mAreasList;
	private TextView mSelected = null;
	/**
	 * Only carried through saved state under "area_name".
	 */
	private int mSelectedAreaIndex = 0;
	protected boolean mIsWholeHomeEnabled = false;
	/**
	 * True until the first loadAreas; a preference change sets it again so the next load drills
	 * again.
	 */
	private boolean mShouldDrillToLeafArea = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mAreasList = new ArrayList<Area>();
		if(savedInstanceState != null)
			mSelectedAreaIndex = savedInstanceState.getInt("area_name");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Registered here and unregistered in onDestroy, keeping mIsWholeHomeEnabled current.
		prefs.registerOnSharedPreferenceChangeListener(this);
		mIsWholeHomeEnabled = prefs.getBoolean("com.dradalor.lutronhome.show_whole_home",
				false);
	}

	@Override
	public void onDestroy()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Called after super.onAttach so getActivity is available for the header lookup.
		setupHeader();
		try
		{
			// If the activity does not implement the interface, mListener stays null and
			// setListener later tries the target fragment.
			mListener = (OnAreaSelectedListener) activity;
		}
		catch (final ClassCastException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		// Areas are reloaded on every resume, so selection and preference changes made elsewhere
		// show up.
		loadAreas();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContentView = inflater.inflate(R.layout.layout_area_drawer_list_view, null);
		return mContentView;
	}

	protected void setListener()
	{
		if(this.getTargetFragmentCompat() != null)
		{
			try
			{
				mListener = (OnAreaSelectedListener) this.getTargetFragmentCompat();
			}
			catch (final ClassCastException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps one highlighted TextView: the previous one is set back to black unless it is the same
	 * view.
	 */
	protected void setSelected(TextView textView)
	{
		textView.setTextColor(DradalorConstant.BLUE_SELECTED_COLOR);
		if(mSelected != null && mSelected != textView)
			mSelected.setTextColor(Color.BLACK);
		mSelected = textView;
	}

	/**
	 * Compares by identity with the project root; returns false when the system is not loaded.
	 */
	protected boolean isRootArea(Area area)
	{
		boolean isRootArea = false;
		try
		{
			if(area == Project.getInstance().getRootArea())
				isRootArea = true;
		}
		catch (SystemNotLoadedException e)
		{
		}

		return isRootArea;
	}

	private void drillDownToFirstLeaf()
	{
		// Example: root → Floor1 (not a leaf) → Kitchen (leaf). ar = Floor1 sets mArea = Floor1,
		// the next list gives Kitchen, which is a leaf, so the loop stops with mArea = Floor1.
		if(!mIsWholeHomeEnabled && isRootArea(mArea) && mShouldDrillToLeafArea)
		{
			ArrayList<Area> areaList = getAreaListForDrilling();
			Area ar = null;
			if(areaList.size() > 0)
				ar = areaList.get(0);

			// Follows the first child down to a leaf. If a non-leaf area has no children, the
			// drill stops at that area.
			while (ar != null && !(ar.isLeafArea()))
			{
				mArea = ar;
				areaList = getAreaListForDrilling();
				if(areaList.size() > 0)
					ar = areaList.get(0);
				else
					break;
			}
		}
	}

	protected void fillAreaList()
	{
		AreaListHelper.refreshAreaList(mAreasList, mArea.getAreas());

		// Whole home is added only for a non-empty list at the root with the preference on.
		if((mAreasList.size() != 0) && isRootArea(mArea) && mIsWholeHomeEnabled)
		{
			WholeHomeHelper localInstance = WholeHomeHelper.getInstance();
			try
			{
				// Index 0 makes it the default pick in loadUI when nothing was selected.
				mAreasList.add(0, localInstance.getWholeHomeArea());
			}
			catch (WholeHomeAreaNotCreatedException e)
			{
				DebugLog.getInstance().debugLog(
						getClass() + " can't add whole home to area list");
				e.printStackTrace();
			}
		}
	}

	/**
	 * The shared object may not be an Area, so callers check its type before casting.
	 */
	public DradalorDomainObject getCurrentArea()
	{
		return GUIManager.getInstance().getLastStateObject();
	}

	protected void setCurrentArea(Area area)
	{
		GUIManager.getInstance().setLastStateObject(area);
	}

	public void loadAreas()
	{
		// Returns quietly before the view exists or after detach.
		if(mContentView == null)
			return;
		if(getActivity() == null)
			return;
		if(mArea == null)
			if(getCurrentArea() instanceof Area)
				mArea = (Area) getCurrentArea();
		Area leafAreaThatWasSelected = null;
		// With no current area, loading starts at the root and records it as current.
		if(mArea == null)
		{
			try
			{
				mArea = Project.getInstance().getRootArea();
			}
			catch (SystemNotLoadedException e1)
			{
			}
			setCurrentArea(mArea);
		}
		else if(mArea.getParent() instanceof Area)
		{
			// A selected child is kept for reselection, and the list is built from its parent.
			leafAreaThatWasSelected = mArea;
			mArea = (Area) mArea.getParent();
		}

		if(mArea != null)
		{
			drillDownToFirstLeaf();
			// Drilling happens only on the first load until a preference change rearms it.
			mShouldDrillToLeafArea = false;
			fillAreaList();
			loadUI(leafAreaThatWasSelected);
		}
		else
		{
			// mArea is null so just go to the splash activity
			DebugLog.getInstance().debugLog(
					TAG + " loadAreas: Area to load is null, going to splash");
			// A null area here means the root could not be read, for example when the system is
			// not loaded.
			Intent intent = new Intent(getActivity(), GUISplashScreen.class);
			startActivity(intent);
			getActivity().finish(); // don't stay in this activity
		}
	}

	protected void loadUI(Area leafAreaThatWasSelected)
	{
		try
		{
			// The list is always built from the root's children; the argument only decides which
			// entry is selected.
			mArea = Project.getInstance().getRootArea();
		}
		catch (final SystemNotLoadedException e)
		{
			e.printStackTrace();
		}

		fillAreaList();
		// Defaults to the first entry, which is whole home when it was added.
		if(leafAreaThatWasSelected == null && mAreasList != null && mAreasList.size() > 0)
			leafAreaThatWasSelected = mAreasList.get(0);

		if(leafAreaThatWasSelected != null)
		{
			mArea = leafAreaThatWasSelected;
			if(mListener == null)
				setListener();
			if(mArea != null)
			{
				setCurrentArea(mArea);
				if(mListener != null)
					mListener.onAreaSelected();
			}
			// left_drawer is looked up inside this fragment's own layout.
			final AreaListDrawerLayout ardl = (AreaListDrawerLayout) mContentView
					.findViewById(R.id.left_drawer);
			createFilteredListDrawer(ardl);
		}
	}

	protected void createFilteredListDrawer(AreaListDrawerLayout ardl)
	{
		ardl.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Area a = (Area) view.getTag();
				setCurrentArea(a);
				mArea = a;
				setSelected((TextView) view.findViewById(R.id.item_title));
				if(mListener == null)
					setListener();
				if(mArea != null && mListener != null)
					mListener.onAreaSelected();
			}
		});
		ardl.setViewToRefresh(mContentView);

		ardl.removeAllViews();
		// Highlights the entry matching GUIManager's current area.
		TextView textToHighlight = ardl.setRootAreaListAndGetSelected(mAreasList,
				((Area) getCurrentArea()));
		if(textToHighlight != null)
			setSelected(textToHighlight);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Same key as read in onActivityCreated.
		savedInstanceState.putInt("area_name", mSelectedAreaIndex);
	}

	@Override
	public void setupHeader()
	{
		if(getActivity() != null)
		{
			// The header image belongs to the activity and may be absent, in which case nothing
			// changes.
			final ImageView imageView = (ImageView) getActivity().findViewById(R.id.area_list_web);
			if(imageView != null)
				GUIHelper.setHeaderBackground(imageView, "title_bar_black.svg");
		}
	}
	protected ArrayList<Area> getAreaListForDrilling()
	{
		// A fresh list on each call leaves mAreasList untouched; it reads mArea at call time, so
		// the drill must update mArea before each call.
		ArrayList<Area> areaList = new ArrayList<Area>();
		AreaListHelper.refreshAreaList(areaList, mArea.getAreas());
		return areaList;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Any key change rereads the whole home flag and rearms drilling for the next loadAreas.
		mIsWholeHomeEnabled = sharedPreferences.getBoolean(
				"com.dradalor.lutronhome.show_whole_home", false);
		mShouldDrillToLeafArea = true;
	}

}
