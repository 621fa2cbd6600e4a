/*
 * Lists the zones whose preset assignments BuilderManager reports as failed, and shows how many
 * did not save because communication was lost. onCreateView finds the views, then
 * onActivityCreated resolves each failure's target integration id to a Zone through Project and
 * fills the list. setupHeader sets the host's header text and background.
 */
package com.dradalor.lutronhome.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collection;

public class EditorFailedZonesFragment extends DradalorFragment {

	private View mContentView;
	private ListView mListView;
	private TextView mTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(
				R.layout.layout_editor_failed_zones_fragment, null);
		mListView = (ListView) mContentView
				.findViewById(R.id.editor_failed_zones_list);
		mTextView = (TextView) mContentView
				.findViewById(R.id.editor_failed_zones_blurb);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ArrayList<Zone> failedZones = new ArrayList<Zone>();

		Collection<PresetAssignment> failedPas = BuilderManager.getInstance()
				.getFailedZones();
		for (PresetAssignment failure : failedPas) {
			// Each failure is mapped back to its zone by target integration id, and the cast
			// expects that object to be a Zone.
			failedZones.add((Zone) Project
					.getInstance()
					.getDomainObjectFromIntegrationID(
							failure.getTargetIntegrationId()));
		}

		// ArrayAdapter shows each Zone through its toString in the row layout's text view.
		ArrayAdapter<Zone> adapter = new ArrayAdapter<Zone>(getActivity(),
				R.layout.layout_editor_failed_zone_row, failedZones);
		mListView.setAdapter(adapter);
		
		String msg = "";

		// Show # of devices that didn't save due to lost communication error
		if (BuilderManager.getInstance().getFailedZones().size() > 0) {
			if (!msg.equals("")) {
				msg += "\n";
			}

			// The "%@" placeholder in the string resource is replaced by the failed zone count;
			// for example, 3 failures put 3 in the message.
			msg += getString(R.string.x_devices_didnt_save_error_not_connected)
					.replace("%@", "" + failedZones.size());
		}

		mTextView.setText(msg);
	}

	@Override
	public void setupHeader() {
		// The host activity must implement BuilderUiHost, or this cast throws ClassCastException.
		BuilderConstant.BuilderUiHost parent = (BuilderConstant.BuilderUiHost) getActivity();
		parent.setHeaderText(getString(R.string.more_info));
		// Updates the image view background for Builder Screen
		ImageView imageView = (ImageView) getActivity().findViewById(R.id.schedules_web);

		// A host layout without that image view is simply skipped.
		if (imageView != null) {
			GUIHelper.setHeaderBackground(imageView, "shades_header.svg");
		}
	}
}
