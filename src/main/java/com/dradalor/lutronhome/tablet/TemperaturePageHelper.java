/*
 * Builds the pages of TemperatureCell views for a ViewPagerHelper. In area mode it shows the
 * last-visited Area's HVACs, one per page. In home-glance mode it shows all project HVACs: one per
 * page on small tablets, mNumberPerPage stacked in portrait, or two side by side in landscape.
 * Every cell created is stored in mReceivers under its HVAC index. The cleanup methods unregister
 * those cells from TelnetManager, so cleanup(page) must map pages to indices the same way
 * getViewForPage does.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.Project;

public class TemperaturePageHelper extends ViewPagerHelper {

  /**
   * Not final because setHVACs can replace it. Pages built after that read the new list, while
   * cells already created keep their HVAC.
   */
  private DradalorDOList<HVAC> mHvacs;
  private final DradalorSparseArray<HVACUpdateReceiver> mReceivers;
  private final int mNumberPerPage;
  private boolean mIsHomeGlanceControl = false; // default, changed by constructor

  @SuppressWarnings("unchecked")
  public TemperaturePageHelper(Context c) {
    mHvacs = new DradalorDOList<HVAC>();
    setContext(c);
    mReceivers = new DradalorSparseArray<HVACUpdateReceiver>();
    Area area = (Area)GUIManager.getInstance().getLastStateObject();
    mHvacs.addAll(area.getHvacs());
    mNumberPerPage= 2;
  }
  
  @SuppressWarnings("unchecked")
  public TemperaturePageHelper(Context c, boolean isHomeGlance, int numberPerPage) {
    mHvacs = new DradalorDOList<HVAC>();
    setContext(c);
    mReceivers = new DradalorSparseArray<HVACUpdateReceiver>();
    mIsHomeGlanceControl = isHomeGlance;
    
    if (mIsHomeGlanceControl) {
      mHvacs.addAll(Project.getInstance().getHVACs());
    } else {
      Area area = (Area)GUIManager.getInstance().getLastStateObject();
      mHvacs.addAll(area.getHvacs());
    }
    
    mNumberPerPage = numberPerPage;
  }
  
  public void setHVACs(DradalorDOList<HVAC> hvacs) {
    mHvacs = hvacs;
  }

  @Override
  public View getViewForPage(int page) {
    ViewGroup group;
    TemperatureCell tempCell = null;    
    
    boolean isHomeGlanceAdjustmentRequired = mIsHomeGlanceControl;
    
    // Area mode: page n shows HVAC n, and the cell itself is the page view.
    if (!isHomeGlanceAdjustmentRequired) {    
      tempCell = new TemperatureCell(getContext(), mHvacs.get(page), mIsHomeGlanceControl);
      group = tempCell;
      tempCell.setGravity(Gravity.CENTER);    
      mReceivers.put(page, tempCell);
    } else {
      LinearLayout mainPageLayout = new LinearLayout(getContext());
      group = mainPageLayout;
      
      int hvacCount = mHvacs.size();
      // Small tablets show one HVAC per page (index = page), and that cell replaces the
      // LinearLayout as the returned view.
      if (GUIGlobalSettings.isSmallTablet()) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT ,
            LinearLayout.LayoutParams.WRAP_CONTENT);
  
        tempCell = getTemperatureCell(getContext(), page, isHomeGlanceAdjustmentRequired,
            Gravity.TOP);
        group = tempCell;
        tempCell.setLayoutParams(params); 
      } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
          || GUIGlobalSettings.isSmallTablet()) {
        mainPageLayout.setOrientation(LinearLayout.VERTICAL);
  
        mainPageLayout.setWeightSum(1f);
  
        // Each cell gets a height weight of 1/mNumberPerPage out of a sum of 1, so with 3 per page
        // each cell takes a third of the height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT ,
            0,
            (float)(1.0/((float)mNumberPerPage)));
        // Covers indices page*N up to page*N+N-1, stopping at the list end. For example, N=3, page
        // 1 and 5 HVACs creates cells for indices 3 and 4.
        for (int p = 0; p < (mNumberPerPage) && hvacCount > (p + mNumberPerPage * page); p++) {
          tempCell = getTemperatureCell(getContext(), p + mNumberPerPage * page, isHomeGlanceAdjustmentRequired,
              Gravity.TOP);
  
          tempCell.setLayoutParams(params);
  
          mainPageLayout.addView(tempCell);
        }
      } else { // up to two HVAC cells side by side
        // Landscape pairs HVAC indices 2*page and 2*page+1, each taking half the width (weight 0.5
        // of 1).
        mainPageLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainPageLayout.setWeightSum(1f);
  
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            (float)0.5
            );
  
        tempCell = getTemperatureCell(getContext(), page * 2, isHomeGlanceAdjustmentRequired,
            Gravity.LEFT);
        int tenDips = GUIHelper.getPixelsForDips(10);
        int fiveDips = GUIHelper.getPixelsForDips(5);
        tempCell.setPadding(tenDips, 0, tenDips, 0);
        tempCell.setLayoutParams(params); 
        mainPageLayout.addView(tempCell);
        
        // The second cell exists only when the list reaches that index. For example, with 3 HVACs,
        // page 1 holds just index 2 and keeps 10dp padding on both sides. In a pair, each cell has
        // 5dp on its outer edge and 10dp on the edge facing the other cell.
        if (hvacCount > (page * 2 + 1)) {
          TemperatureCell firstCell = tempCell;
          tempCell = getTemperatureCell(getContext(), page * 2 + 1, isHomeGlanceAdjustmentRequired,
              Gravity.RIGHT);
          firstCell.setPadding(fiveDips, 0, tenDips, 0);          

          tempCell.setPadding(tenDips, 0, fiveDips, 0);
          
          tempCell.setLayoutParams(params); 
          mainPageLayout.addView(tempCell);
        }      
      }
    }
    return group;
  }

  private TemperatureCell getTemperatureCell(Context con, int pageNumber,
      boolean isHomeGlanceAdjustmentRequired, int gravity) {
    TemperatureCell tempCell = new TemperatureCell(con, mHvacs.get(pageNumber),
                                               isHomeGlanceAdjustmentRequired);
    tempCell.setGravity(gravity);
    // Receivers are keyed by HVAC index, not by page, so cleanup(page) maps the page back to the
    // indices it holds.
    mReceivers.put(pageNumber, tempCell);
    return tempCell;
  }
  
  
  /**
   * Recomputes the indices a page holds. Area mode and small tablets use one index equal to the
   * page. Otherwise a page holds mNumberPerPage indices in portrait or 2 in landscape, starting at
   * page*count. For example, portrait with N=3 and page 2 visits indices 6, 7 and 8.
   */
  @Override
  public void cleanup(int page) {
    int first = page;
    int count = 1;
    if (mIsHomeGlanceControl && !GUIGlobalSettings.isSmallTablet()) {
      count = getContext().getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_PORTRAIT ? mNumberPerPage : 2;
      first = page * count;
    }
    for (int i = first; i < first + count; i++) {
      TelnetManager.getInstance().removeHVACUpdateReceiver(mReceivers.remove(Integer.valueOf(i)));
    }
  }

  @Override
  public void cleanup() {
    for (HVACUpdateReceiver rec : mReceivers.values()) {
      TelnetManager.getInstance().removeHVACUpdateReceiver(rec);
    }
    mReceivers.clear();
  }
}
