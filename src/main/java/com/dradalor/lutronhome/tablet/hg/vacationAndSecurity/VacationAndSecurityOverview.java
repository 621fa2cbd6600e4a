/*
 * Hosts one HWIVacationAndSecurityCell as the fragment's whole view, forwarding header styling,
 * refresh requests and teardown to it.
 */
package com.dradalor.lutronhome.tablet.hg.vacationAndSecurity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class VacationAndSecurityOverview extends DradalorFragment
{
	private HWIVacationAndSecurityCell vacationAndSecurityCell = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
		// onCreateView can run again on the same fragment, so the old cell is unregistered before
		// a new one is built and only one stays registered.
		if (vacationAndSecurityCell != null)
			vacationAndSecurityCell.listenerCleanup();
		vacationAndSecurityCell = new HWIVacationAndSecurityCell(getActivity());
		return vacationAndSecurityCell;
	}

	@Override
	public void setupHeader()
	{		
		// setupHeader and updateVacationAndSecurityStates rely on onCreateView having run; before
		// that the cell is null.
		ImageView imageView = (ImageView)vacationAndSecurityCell.findViewById(R.id.favorite_adjustments_web);
		if (imageView != null)
			GUIHelper.setHeaderBackground(imageView, "red_header.svg");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();	
		// Unregisters the current cell so TelnetManager no longer delivers updates to it.
		vacationAndSecurityCell.listenerCleanup();
	}
	
	public void updateVacationAndSecurityStates()
	{
		vacationAndSecurityCell.queryVacationAndSecurityModes();
	}
}
