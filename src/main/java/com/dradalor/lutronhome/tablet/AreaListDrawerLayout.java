package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.AreaListHelper;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

/**
 * Class to assist with generating a recursive dynamic expandable/collapsible drawer menu.
 * 
 */
public class AreaListDrawerLayout extends LinearLayout {
    
    private AreaListFilter listFilter = AreaListFilter.none;
    private int mIndent = 0;
    private final int SUBLIST_INDENT = 15;
    private OnClickListener mClickListener;
    private View mTopView; // Set to the top-most view of our indentation
                           // structure. This allows sub-lists to notify the
                           // parent list when they need to be refreshed and
                           // use the invalidate
    public enum AreaListFilter {zones, keypads, none};
    
    public AreaListDrawerLayout(Context c) {
        super(c);
    }
    
    public AreaListDrawerLayout(Context c, AttributeSet attrs){
        super(c, attrs);
    }
    
    /**
     * Filters which list gets generated
     * @param filter
     */
    public void setListFilter(AreaListFilter filter) {
        this.listFilter = filter;
    }
    
    /**
     * Adds an area to our container view (which will add all of this area's
     * sub-areas as well) and returns the TextView that corresponds to the
     * 'areaSelected' selected area; null is returned if the areaSelected is
     * neither the 'areaToAdd' itself nor one of its descendants.
     * 
     * @param areaToAdd The area whose name that will be displayed in the
     *            expandable menu list.
     * @param areaSelected The selected item, if any; this will be highlighted.
     * @return the TextView showing the selected area, or null
     */
    public TextView addRootAreaAndGetSelectedText(Area areaToAdd, Area areaSelected) {
        TextView textSelected = null;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // get the view for this specific row in the list view
        View mainView = inflater.inflate(R.layout.drawer_list_item, null);
        final ImageView imgIcon = (ImageView) mainView.findViewById(R.id.item_icon);
        TextView txtTitle = (TextView) mainView.findViewById(R.id.item_title);
        // set the orientation to vertical and check children. Rather than using
        // a nested view, we assign what would be the parent to another child
        // and then allow the parent to *collapse* (actually just visibly
        // disappear), when necessary.
        this.setOrientation(VERTICAL);
        // Set the indentation:
        mainView.setPadding(mIndent, 0, 0, 0);
        txtTitle.setText(areaToAdd.getName());
        mainView.setTag(areaToAdd);
        DrawerLayout.LayoutParams mParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT);
        mainView.setLayoutParams(mParams);
        // Add the row for this area:
        this.addView(mainView);
        // Child rows go into their own vertical container so the expand/collapse toggle can hide
        // every descendant at once by changing one view's visibility.
        final LinearLayout subViews = new LinearLayout(this.getContext());
        subViews.setOrientation(VERTICAL);
        ArrayList<Area> areasList = new ArrayList<Area>();
        getFilteredAreaList(areaToAdd, areasList);
        for (Area a : areasList) {
            // Each child gets its own AreaListDrawerLayout, so the tree is built recursively; the
            // filter and top view are copied to it, so a sublist uses the same filter and
            // invalidates the same view.
            AreaListDrawerLayout subList = new AreaListDrawerLayout(this.getContext());
            subList.setOnClickListener(mClickListener);
            subList.setListFilter(listFilter);
            subList.setViewToRefresh(mTopView);
            // Create the sub-list and increment the indentation by SUBLIST_INDENT:
            subList.setIndent(mIndent + SUBLIST_INDENT);
            // Only the first match found among the children is kept; later children are still
            // built in full but their result is thrown away.
            if (textSelected == null) {
                // We keep on passing the selected area so that any sub-lists also know
                // what to do (they may override what has been set if no change occurs).
                textSelected = subList.addRootAreaAndGetSelectedText(a, areaSelected);
            }
            else {
                subList.addRootAreaAndGetSelectedText(a, areaSelected);
            }
            subViews.addView(subList);
        }
        // If there is anything underneath this branch, then create a way for
        // the user to expand or collapse this 
        if (!areaToAdd.isLeafArea()) {
            this.addView(subViews);
            imgIcon.setImageResource(R.drawable.ic_action_collapse);
            imgIcon.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Do this by toggling the visibility:
                    if (subViews.getVisibility() == GONE) {
                        subViews.setVisibility(VISIBLE);
                        imgIcon.setImageResource(R.drawable.ic_action_collapse);
                    }
                    else {
                        subViews.setVisibility(GONE);
                        imgIcon.setImageResource(R.drawable.ic_action_expand);
                    }
                    // We want to trigger a re-draw so that the visibility property takes
                    // effect (otherwise the drawer seems to become fatter)
                    if (mTopView != null) {
                        mTopView.postInvalidate();
                    }
                }
            });
        }
        // The click goes to whatever listener is set when the row is clicked, not when it is
        // built, so setOnClickListener may be called after the tree is created.
        mainView.setOnClickListener(new OnClickListener() {          
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                    mClickListener.onClick(v);
            }
        });
        // Return the selected text:
        if (areaToAdd == areaSelected) {
            textSelected = txtTitle;
        }
        return textSelected;
    }
    
    /**
     * Fills areasList with the children to show under areaToAdd; the zones case takes descendants
     * with lights or shades, which may sit deeper than direct children.
     */
    private void getFilteredAreaList(Area areaToAdd, ArrayList<Area> areasList) {
        switch (listFilter) {
            case keypads:
                AreaListHelper.refreshAreaListForKeypads(areasList, areaToAdd.getAreas());
                break;
            case zones:
                areasList.clear();
                areasList.addAll(AreaListHelper.getDescendantLightShadeAreas(areaToAdd));
                break;
            case none:
            default: // when none is specified (which is most of the time)
                AreaListHelper.refreshAreaList(areasList, areaToAdd.getAreas());
                break;
        }
    }
    
    /**
     * Adds each of the given root areas and returns the TextView of the selected area, if any.
     * @see AreaListDrawerLayout.addRootAreaAndGetSelectedText
     */
    public TextView setRootAreaListAndGetSelected(ArrayList<Area> areas, Area areaSelected) {
        TextView textSelected = null;
        // Roots are added in list order; an empty list adds nothing and returns null.
        for (Area a : areas) {
            if (textSelected == null) {
                textSelected = addRootAreaAndGetSelectedText(a, areaSelected);
            }
            else {
                addRootAreaAndGetSelectedText(a, areaSelected);
            }
        }
        return textSelected;
    }
    
    @Override
    public void setOnClickListener(OnClickListener lst) {
        mClickListener = lst;
    }
    
    /**
     * Sets the indentation level for the menu item when it is an area with sub-areas
     * @param indent
     */
    protected void setIndent(int indent) {
        mIndent = indent;
    }
    
    /**
     * Set the view to refresh/invalidate when a sub list is modified (expanded or collapsed)
     * @param topView
     */
    public void setViewToRefresh(View topView ) {
        mTopView = topView;
    }
    
}
