/*
 * Shows one HVAC zone's thermostat controls as a view. The constructor inflates a layout, hands
 * its child views to an HVACHelper that owns display and button behaviour, and registers the cell
 * with TelnetManager for HVAC updates. Each update is applied to the helper's state first. The
 * redraw is then posted as a Handler message, and handleMsg performs it. When the project has no
 * HVACs, the cell stays an inflated but unwired layout.
 */
package com.dradalor.lutronhome.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TemperatureUI;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

@SuppressLint("ViewConstructor")
public class TemperatureCell extends RelativeLayout implements
    HVACUpdateReceiver, TemperatureUI {

  private final    HVACHelper   mHVACHelper;
  /**
   * Field initializers run before the constructor body, so the handler already exists when the
   * constructor calls updateScreen in demo mode.
   */
  private final Handler mUpdateHandler = new UpdateHandler(this);

  public TemperatureCell(Context context, HVAC hvac, final boolean isHomeGlanceCtrl) {
    super(context);

    // The compact layout is used only for home-glance cells on small tablets. Other home-glance
    // cells use the standard layout and are adjusted later by customizeAsPerHomeGlance.
    if (isHomeGlanceCtrl && GUIGlobalSettings.isSmallTablet()) {
      LayoutInflater.from(context).inflate(R.layout.layout_temperature_cell_hg, this);
    } else {
      LayoutInflater.from(context).inflate(R.layout.layout_temperature_cell, this);
    }
    mHVACHelper = new HVACHelper(this);
    // With no HVACs in the project, none of the setup below runs: the helper is never initialised
    // and nothing is registered for updates.
    if (Project.getInstance().getHVACs().size() != 0) {
      // initUI reads the helper's HVAC for the name label, so init has to come first. The button
      // setup that follows uses the view fields that initUI assigns.
      mHVACHelper.init(hvac);
      initUI();
      mHVACHelper.getDefaultModeSettings();
      mHVACHelper.initButtonListeners();
      mHVACHelper.initButtonViews();
      // Receivers registered here are removed by TemperaturePageHelper.cleanup.
      TelnetManager.getInstance().addHVACUpdateReceiver(this);
      // Demo mode only redraws from the helper's current state. Live mode draws once, then queries
      // the device so that the replies arrive through hvacUpdateReceived.
      if (GUIManager.getInstance().isDemoMode()) {
        updateScreen();
      } else {
        mHVACHelper.greyOutArrows(false);
        mHVACHelper.updateForMode();
        queryProc();
      }
      // This runs after the normal setup so its hiding and padding changes override the standard
      // layout.
      if (isHomeGlanceCtrl) {
        customizeAsPerHomeGlance();
      }
    }
  }

  @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The call is made on the HVACHelper class, not on this cell's helper, so any detaching
        // cell dismisses that dialog.
        HVACHelper.getRidOfDialog();
  }

  /**
   * Hides mode selection and the schedule area, then adjusts for orientation. Landscape drops the
   * outer padding, leaves 5dp above the setpoint buttons and shrinks the label to 18. Otherwise,
   * small tablets hide the label, and larger tablets pad 10dp left/right and 20dp top/bottom.
   */
  private void customizeAsPerHomeGlance() {
    View hideMe = findViewById(R.id.mode_selection_area);
    hideMe.setVisibility(View.GONE);    

    findViewById(R.id.schedule_buttons_area).setVisibility(GONE);

    ViewGroup leftLayout = (ViewGroup) findViewById(R.id.temp_cell_left);
    leftLayout.setPadding(0, 0, 0, 0);   
    View hvacTitles = findViewById(R.id.hvactitles);
    TextView currentTemp = (TextView) findViewById(R.id.current_temp);
    // These ids may be missing from the inflated layout. The 0.65/0.35 weights give the title 65%
    // of the row and the current temperature 35%.
    if (hvacTitles != null && currentTemp != null) {
      ((LinearLayout.LayoutParams)hvacTitles.getLayoutParams()).weight = 0.65f;
      ((LinearLayout.LayoutParams)currentTemp.getLayoutParams()).weight = 0.35f;
      currentTemp.setGravity(Gravity.RIGHT);
    }

    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Child 0 is the root view of the inflated layout.
      getChildAt(0).setPadding(0, 0, 0, 0);
      
      //reduce padding above setpoint adjustment buttons
      ViewGroup setpointButtonsLayout = (ViewGroup) findViewById(R.id.temp_adjust_setpoint_row);
      setpointButtonsLayout.setPadding(0, GUIHelper.getPixelsForDips(5), 0, 0);
      
      //decrease the font size of the current temperature label
      ((TextView) findViewById(R.id.hvac_current_temp_text)).setTextSize(18);
    } else if (GUIGlobalSettings.isSmallTablet()){ 
      //hide the current temperature label on small tablets.
      findViewById(R.id.hvac_current_temp_text).setVisibility(View.GONE);
    }  else {

      // set the padding around the cell content
      int padLR = GUIHelper.getPixelsForDips(10);
      int padTB = GUIHelper.getPixelsForDips(20);

      getChildAt(0).setPadding(padLR, padTB, padLR, padTB);
    }
  }
  /**
   * Wires the inflated views into the helper's public fields, which its later update methods draw
   * into. The auto heat/cool buttons start invisible.
   */
  private void initUI() {
    LinearLayout scheduleStatusView = (LinearLayout) findViewById(R.id.schedule_buttons_area);
    // Clearing first leaves exactly one schedule status cell (the non-edit form) in the area.
    scheduleStatusView.removeAllViews();
    scheduleStatusView
    .addView(new TemperatureScheduleStatusCell(getContext(), mHVACHelper.getHVAC(), false));
    mHVACHelper.setPointTempView = (TextView) findViewById(R.id.set_point_temp);
    mHVACHelper.currentTempView = (TextView) findViewById(R.id.current_temp);
    mHVACHelper.autoHeatButton = (Button) findViewById(R.id.temp_auto_heat_button);
    mHVACHelper.autoCoolButton = (Button) findViewById(R.id.temp_auto_cool_button);
    mHVACHelper.autoHeatButton.setVisibility(View.INVISIBLE);
    mHVACHelper.autoCoolButton.setVisibility(View.INVISIBLE);
    mHVACHelper.changeOpModeButton = (Button) findViewById(R.id.change_op_mode_button);
    mHVACHelper.changeFanModeButton = (Button) findViewById(R.id.change_fan_mode_button);
    mHVACHelper.raiseButton = (Button) findViewById(R.id.temp_raise_button);
    mHVACHelper.lowerButton = (Button) findViewById(R.id.temp_lower_button);
    mHVACHelper.ecoButton = (Button) findViewById(R.id.temp_eco_button);
    mHVACHelper.opModeArea = findViewById(R.id.op_mode_area);
    mHVACHelper.fanModeArea = findViewById(R.id.fan_mode_area);
    mHVACHelper.adjustSetpointsRow = findViewById(R.id.temp_adjust_setpoint_row);    
    mHVACHelper.setpointsRow = findViewById(R.id.temp_setpoints_row);
    mHVACHelper.hvacOffRow = findViewById(R.id.temp_hvac_off_row);
    mHVACHelper.modeIcon = (ImageView) findViewById(R.id.temp_mode_icon);
    mHVACHelper.currentOperatingMode = (TextView) findViewById(R.id.op_mode_text);
    mHVACHelper.mFanIcon = (ImageView) findViewById(R.id.temp_fan_icon);
    mHVACHelper.currentFanMode = (TextView) findViewById(R.id.fan_mode_text);

    TextView name = (TextView) findViewById(R.id.hvac_name_text);
    name.setText(mHVACHelper.getHVAC().getName());
  }

  private void queryProc() {

    HVACHelper.queryEverything(mHVACHelper.getHVAC().getIntegrationId());
  }

    @Override
    public void hvacUpdateReceived(HVACState update) {
        // The state is backed up before the update is merged. The UI state is then derived from
        // the update, and the view refresh is deferred to the handler.
        mHVACHelper.backUpState();
        mHVACHelper.temperatureUpdate(update);
        mHVACHelper.updateUIForState(update);
    updateScreen();
  }

  @Override
    public int integrationID() {
        // TelnetManager tells receivers apart by this integration id.
        return mHVACHelper.getHVAC().getIntegrationId();
    }

  @Override
  public void updateScreen() {
        // The message's what value is ignored by handleMsg; only its arrival matters.
        mUpdateHandler.sendEmptyMessage(0);
  }

  @Override
  public Object getContainer() {

    return getContext();
  }

  /**
   * A static nested class that reaches its cell only through getTarget().
   */
  private static class UpdateHandler extends DradalorHandler<TemperatureCell> {

    public UpdateHandler(TemperatureCell target) {

      super(target);
    }

    @Override
    public void handleMsg(Message m) {
            // Same redraw order as the live-mode branch of the constructor: text, arrows, then
            // mode-dependent views.
            getTarget().mHVACHelper.updateTempText();
            getTarget().mHVACHelper.greyOutArrows(false);
            getTarget().mHVACHelper.updateForMode();
        }
    }
}
