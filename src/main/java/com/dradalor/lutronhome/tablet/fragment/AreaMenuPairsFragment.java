/*
 * Arranges the same area menu items as its parent in a vertically scrolling grid with two items
 * per row, instead of a single horizontal row. Category selection, highlighting and listener
 * handling are inherited unchanged, and only the container and loadUI differ.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class AreaMenuPairsFragment extends AreaMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView mainView = new ScrollView(inflater.getContext());

        mContentView = new LinearLayout(inflater.getContext());
        ((LinearLayout)mContentView).setGravity(Gravity.TOP);
        mainView.addView(mContentView);

        return mainView;
    }

    @Override
    protected void loadUI(ArrayList<int[]> availableModes) {

        LinearLayout master = new LinearLayout(getActivity());
        master.setOrientation(LinearLayout.VERTICAL);
        master.setGravity(Gravity.TOP);

        LinearLayout subList = null;
        // A weight of 0.5 with wrap_content gives each of the two items in a row an equal share of
        // the spare width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1 / (float) 2);
        params.gravity = Gravity.CENTER;

        for (int count = 0; count < availableModes.size(); count++) {
            int[] feature = availableModes.get(count);
            // An even index starts a new row and the following odd index completes it. Example:
            // with 5 items the rows are [0,1] and [2,3], and item 4 is left in subList for the
            // padding step below.
            if (count % 2 == 0) {
                subList = new LinearLayout(getActivity());
                subList.setOrientation(LinearLayout.HORIZONTAL);
                subList.setGravity(Gravity.CENTER);
                subList.addView(menuItem(TabletDetailCategory.values()[feature[0]], feature[1], feature[2]),
                        params);
            } else {
                // subList is always set at an odd index, because the even index before it created
                // the row.
                if (subList != null) {
                    subList.addView(menuItem(TabletDetailCategory.values()[feature[0]], feature[1], feature[2]),
                            params);
                    master.addView(subList);
                    subList = null;
                }
            }
        }

        // For the remaining odd button, add a dummy view with weight so it is
        // lined up with previous rows
        if (subList != null) {
            // The placeholder has no tag and no listener, so it only takes up space and reacts to
            // nothing.
            final View out = LayoutInflater.from(getActivity()).inflate(R.layout.layout_areamenu_item, null);
            out.setLayoutParams(params);
            subList.addView(out);
            master.addView(subList);
        }

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width makes the rows span the scroll view, so the weights split its full
        // width.
        mContentView.addView(master, listParams);
    }
}
