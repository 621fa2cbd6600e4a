/*
 * Placeholder fragment: onCreateView inflates the generic layout and appends a TextView built in
 * code, and onActivityCreated fills it with fixed text once the activity exists.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhomeplus.R;

public class TextFragment extends DradalorFragment {
    private TextView mTextView;

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // mTextView is assigned in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        mTextView.setText("Energy text placeholder");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerLayout = inflater.inflate(R.layout.layout_generic, null);
        // Placeholder content: a single text view
        mTextView = new TextView(getActivity());
        ((LinearLayout)containerLayout).addView(mTextView);
        return containerLayout;
    }

    @Override
    public void setupHeader() {
        // Don't need to do anything for now
    }
}
