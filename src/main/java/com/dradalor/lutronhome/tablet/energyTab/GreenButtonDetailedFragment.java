/*
 * Shows a fixed energy detail message: onCreateView builds a LinearLayout holding one padded
 * TextView, filled from a string resource, and returns it as the fragment's content, while
 * setupHeader does nothing.
 */
package com.dradalor.lutronhome.tablet.energyTab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class GreenButtonDetailedFragment extends DradalorFragment
{
	private LinearLayout mContentView;

	public GreenButtonDetailedFragment()
	{

	}

	@Override
	public void setupHeader()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContentView = new LinearLayout(this.getActivity());

		final TextView detailTextView = new TextView(this.getActivity());
		detailTextView.setText(R.string.energy_detail_text);
		// setPadding takes raw pixels, while setTextSize with a bare float is read as scaled
		// pixels.
		detailTextView.setPadding(15, 30, 15, 0);
		detailTextView.setTextSize(20f);

		mContentView.addView(detailTextView, 0);

		return mContentView;
	}

}
