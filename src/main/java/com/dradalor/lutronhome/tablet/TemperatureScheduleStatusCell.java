/*
 * Shows an HVAC's schedule status in one of two forms. The normal form has schedule on/off buttons
 * plus an edit/view button and is used inside TemperatureCell. The edit-screen form has a single
 * enable switch. Like TemperatureCell, it keeps its own HVACHelper and registers with
 * TelnetManager. Updates are merged into the helper, and the handler then calls updateUI. The
 * layout is inflated before configureUI, because configureUI and the update methods look up views
 * in it.
 */
package com.dradalor.lutronhome.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.TemperatureUI;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhomeplus.R;

@SuppressLint("ViewConstructor")
public class TemperatureScheduleStatusCell extends LinearLayout implements HVACUpdateReceiver,
TemperatureUI {

  private final boolean mIsForScheduleEdit;
  private final HVACHelper                                             mHVACHelper;
  /**
   * Assigned only in initUI, from the hosting context; it stays null for the edit-screen form.
   */
  private HvacScheduleSelected                                         mEditButtonListener;

  /**
   * Assigned in the constructor before configureUI, because demo mode calls updateScreen from
   * there.
   */
  private final Handler mScheduleStatusUpdateHandler;

  private void attachEditListener(HvacScheduleSelected listener) {

    mEditButtonListener = listener;
  }

  public TemperatureScheduleStatusCell(Context context, HVAC hvac, boolean isForScheduleEdit) {
    super(context);

    mHVACHelper = new HVACHelper(this);
    mHVACHelper.init(hvac);
    mIsForScheduleEdit = isForScheduleEdit;
    if (isForScheduleEdit) {
      initUIForEditScreen();
    } else {
      initUI();
    }
    mScheduleStatusUpdateHandler = new ScheduleStatusUpdateHandler(this);
    configureUI();

  }

  /**
   * Sets up the edit button. If the schedule is visible or editable and schedules exist, the
   * button opens them, labelled view when read-only or when HVAC tweaking is disabled. If
   * visible/editable with no schedules, an error message shows instead. With no scheduling, the
   * button is disabled and the status reads none. Otherwise the button is hidden.
   */
  private void initUI() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_temperature_schedule_status, this);

    mHVACHelper.scheduleOnButton = (Button) findViewById(R.id.sched_on_button);
    mHVACHelper.scheduleOffButton = (Button) findViewById(R.id.sched_off_button);

    Button scheduleEdit = (Button) findViewById(R.id.sched_edit_button);

    if (mHVACHelper.getHVAC().isScheduleVisible() || mHVACHelper.getHVAC().isScheduleEditable()) {

      if (mHVACHelper.getHVAC().getSchedules().size() > 0) {
        // Attach link
        scheduleEdit.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {

            // The HVAC is recorded in GUIManager before the host is asked to load its schedule.
            GUIManager.getInstance().setSelectedSchedule(mHVACHelper.getHVAC());
            mEditButtonListener.loadHvacSchedule();
          }
        });

        if ((mHVACHelper.getHVAC().isScheduleVisible() && !mHVACHelper.getHVAC().isScheduleEditable())
            || !SystemManager.getInstance().isHVACTweakableEnabled()) {
          scheduleEdit.setText(getContext().getString(R.string.view));
        }
      } else {
        showErrorText(R.string.temp_schedule_disabled);
      }
    } else if (mHVACHelper.getHVAC().hasNoScheduling()) {
      GUIHelper.disableButtons(scheduleEdit);
      TextView scheduleStatus = (TextView) findViewById(R.id.schedule_status);
      scheduleStatus.setText(R.string.none);
    } else {
      // Else, hide the edit button
      scheduleEdit.setVisibility(View.GONE);
    }

    // The hosting context must implement HvacScheduleSelected, or this cast throws at
    // construction.
    attachEditListener((HvacScheduleSelected) getContext());
    mHVACHelper.configureScheduleButtons();
  }

  private void initUIForEditScreen() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_temperature_edit_schedule_status,
        this);
    Switch scheduleToggle = (Switch) findViewById(R.id.hvac_schedule_enable_disable);
    // Android calls this listener for user toggles and also when updateUI's setChecked changes the
    // state, so device updates reach toggleScheduleState too.
    scheduleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        mHVACHelper.toggleScheduleState(isChecked);
      }
    });

  }

  /**
   * Sets up the away view and defaults, then registers for updates. Demo mode redraws through the
   * handler. Live mode draws now and asks the device for the schedule mode, whose reply comes back
   * through hvacUpdateReceived.
   */
  private void configureUI() {
    // set up the HVAC away view
    mHVACHelper.initHVACAwayView(getContext(),
        findViewById(R.id.view_hvac_away_container));
    
    mHVACHelper.getDefaultModeSettings();
    TelnetManager.getInstance().addHVACUpdateReceiver(this);
    if (GUIManager.getInstance().isDemoMode()) {
      updateScreen();
    } else {
      updateUI();
        ScheduleHelper.queryScheduleMode(mHVACHelper.getHVAC().getIntegrationId());
    }
  }

  /**
   * In edit-screen form, schedule modes 1 and 3 check the switch, mode 2 clears it, and any other
   * mode leaves it as it was. The normal form lets the helper update its buttons. Both forms then
   * refresh the schedule area.
   */
  private void updateUI() {
    if (mIsForScheduleEdit) {
      Switch scheduleToggle = (Switch) findViewById(R.id.hvac_schedule_enable_disable);
        switch (mHVACHelper.getState().getScheduleMode()) {
        case 1:
        case 3:
          scheduleToggle.setChecked(true);
          break;
        case 2:
          scheduleToggle.setChecked(false);
          break;
        default:
          break;
        }

      } else {
      mHVACHelper.updateScheduleButtons();
    }

    updateScheduleArea();

  }

  /**
   * INVISIBLE rather than GONE keeps the button row's space, so the message appears without the
   * cell resizing.
   */
  private void showErrorText(int stringId) {
    View buttons = findViewById(R.id.temp_cell_sched_buttons);
    TextView errorText = (TextView) findViewById(R.id.temp_cell_sched_error_textview);
    buttons.setVisibility(View.INVISIBLE);
    errorText.setVisibility(View.VISIBLE);
    errorText.setText(getContext().getString(stringId));
  }

  /**
   * Resets to the normal layout first: controls visible and the away container hidden. AWAY system
   * mode hides the schedule controls and shows the away container. Otherwise, for HVACs with
   * scheduling, mode 0 shows unavailable, modes 1–3 show the buttons, and anything else shows
   * invalid.
   */
  private void updateScheduleArea() {

      if (mIsForScheduleEdit) {
        findViewById(R.id.hvac_schedule_enable_disable).setVisibility(View.VISIBLE);
      } else {
        // These button fields are set only by initUI, which matches this non-edit branch.
        mHVACHelper.scheduleOnButton.setVisibility(View.VISIBLE);
        mHVACHelper.scheduleOffButton.setVisibility(View.VISIBLE);
      }
      findViewById(R.id.view_hvac_away_container).setVisibility(View.GONE);
      if (mHVACHelper.getState().getSystemMode() == HVACState.HVACSystemMode.AWAY
        .getValue()) {
      if (mIsForScheduleEdit) {
        Switch scheduleToggle = (Switch) findViewById(R.id.hvac_schedule_enable_disable);
        scheduleToggle.setVisibility(View.GONE);
      } else {
        // The row is made visible even if showErrorText hid it earlier, while its on/off buttons
        // are hidden.
        findViewById(R.id.temp_cell_sched_buttons).setVisibility(View.VISIBLE);
        mHVACHelper.scheduleOnButton.setVisibility(View.GONE);
        mHVACHelper.scheduleOffButton.setVisibility(View.GONE);
      }
      findViewById(R.id.view_hvac_away_container).setVisibility(View.VISIBLE);
      findViewById(R.id.temp_cell_sched_error_textview).setVisibility(View.GONE);
    } else if (!mHVACHelper.getHVAC().hasNoScheduling()) {
        switch (mHVACHelper.getState().getScheduleMode()) {
      case 0:
        showErrorText(R.string.temp_schedule_unavailable);
        break;
      case 1:
      case 2:
      case 3:
        View buttons = findViewById(R.id.temp_cell_sched_buttons);
        TextView errorText = (TextView) findViewById(R.id.temp_cell_sched_error_textview);
        buttons.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        break;
      default:
        showErrorText(R.string.temp_schedule_invalid);
        break;
      }

    }
  }

  @Override
    public void hvacUpdateReceived(HVACState update) {
        // Same order as TemperatureCell: back up the state, merge the update, derive the UI state,
        // then post a redraw.
        mHVACHelper.backUpState();
        mHVACHelper.temperatureUpdate(update);
        mHVACHelper.updateUIForState(update);
        updateScreen();
    }

  @Override
    public int integrationID() {
        return mHVACHelper.getHVAC().getIntegrationId();
    }

  @Override
  public void updateScreen() {
    mScheduleStatusUpdateHandler.sendEmptyMessage(0);
  }

  @Override
  public Object getContainer() {
    return getContext();
  }

  /**
   * A static nested class that reaches its cell only through getTarget() and runs updateUI for
   * each message.
   */
  private static class ScheduleStatusUpdateHandler extends
  DradalorHandler<TemperatureScheduleStatusCell> {

    public ScheduleStatusUpdateHandler(TemperatureScheduleStatusCell target) {
      super(target);
    }

    @Override
    public void handleMsg(Message m) {
      getTarget().updateUI();
    }
  }

  /**
   * Implemented by the hosting context; initUI casts the context to this type and the edit button
   * calls it.
   */
  public interface HvacScheduleSelected {

    void loadHvacSchedule();
  }
}
