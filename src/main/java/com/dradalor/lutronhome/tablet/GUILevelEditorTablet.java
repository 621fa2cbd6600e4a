/*
 * Tablet screen for editing the levels that a button's scene sets. It puts an area list fragment
 * next to a level-editing detail fragment, and picking an area makes the detail fragment redraw
 * every category. Values passed to updateControlState are kept in one list, one entry per
 * integration id, and getControlValues returns that list. Outside demo mode it listens for telnet
 * drops and shows reconnect popups through a helper, and it releases both in onDestroy. Leaving by
 * the back key, by the warning dialog's Cancel, or by a completed run with no XML download pending
 * stops tweaking on the shared strategy before finishing.
 */
package com.dradalor.lutronhome.tablet;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.dradalor.lutronhome.activity.DradalorLocalizedActivity;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.fragment.AreaListFragment;
import com.dradalor.lutronhome.tablet.fragment.LevelEditingDetailFragment;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhome.tablet.fragment.TweakingAreaListFragment;
import com.dradalor.lutronhome.tablet.tweaking.TweakingDetailCategory;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueSaver;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

public class GUILevelEditorTablet extends DradalorLocalizedActivity implements AreaListFragment.OnAreaSelectedListener, TelnetDisconnectReceiver,
TweakingStrategy.LevelEditingCompleteListener, TweakingValueSaver
{
  /**
   * Built only when not in demo mode, so it stays null in demo mode.
   */
  private TelnetReconnectHelper                       mTelnetHelper;
  private TweakingAreaListFragment                    mAreaListFrag;
  /**
   * Holds one entry per integration id, maintained by updateControlState; being final,
   * getControlValues always returns this same list instance.
   */
  private final ArrayList<TweakingValueHolder>        mControlValues      = new ArrayList<TweakingValueHolder>();
  
  @Override
  protected void onCreateOverridden(Bundle savedInstanceState)
  {
    super.onCreateOverridden(savedInstanceState);
    
    setContentView(R.layout.layout_level_editor_tablet);
    
    // don't register for telnet state changes in demo mode
    if (!GUIManager.getInstance().isDemoMode())
    {
      TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
      // The handler receives this activity as its target so its messages can reach the helper held
      // here.
      mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
    }
    
    ((TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL)).configureDelegate(this);
    
    // Called after the tweaking strategy has been given this activity as its delegate.
    createUI();
  }
  
  private void createUI()
  {
    int areaContainerID = R.id.arealist;
    int detailContainterID = R.id.leveleditor;
    
    // Create an area picker
    mAreaListFrag = new TweakingAreaListFragment();
    
    // Each call places a fresh area list fragment in the area container, replacing whatever was
    // there.
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.replace(areaContainerID, mAreaListFrag);
    
    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
    ft.commit();
    
    // Set up detail viewer
    DradalorFragment detailFragment = (DradalorFragment) getFragmentManager().findFragmentById(detailContainterID);
    // The detail fragment is not created here, so it is only set up if the fragment manager
    // already holds one in that container.
    if (detailFragment != null)
    {
      detailFragment.setupHeader();
    }
  }
  
  @Override
  public void onResumeOverridden()
  {
    super.onResumeOverridden();
    
    if (!GUIManager.getInstance().isDemoMode())
    {
      // Null check guards the case where the helper was never built.
      if (mTelnetHelper != null)
        mTelnetHelper.checkIfXmlIsOutOfDate(this);
    }
    
    // Finds the zones driven by the button the strategy is tweaking, so the check below can run on
    // each resume.
    List<ZonePresetAssignmentHolder> holder = LevelEditingManager.getInstance().getDevicesControlledByButton(
                                                                                                             ((TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL)).getButtonForTweaking());
    if (LevelEditingManager.getInstance().cannotBuildDueToSpecialProgramming(holder))
    {
      // Non-cancelable dialog: the user must choose between staying, since OK does nothing, and
      // leaving through Cancel.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.shared_scene_usage_editing_warning);
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          leaveLevelEdit();
        }
      });
      builder.setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Do nothing
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back always exits through leaveLevelEdit so tweaking is stopped, and returning true consumes
    // the key.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      leaveLevelEdit();
      return true;
    }
    else
    {
      return super.onKeyDown(keyCode, event);
    }
  }
  
  @Override
  public void onAreaSelected()
  {
    
    // The cast assumes the leveleditor container holds a LevelEditingDetailFragment; ALL asks it
    // to redraw every category for the chosen area.
    LevelEditingDetailFragment frag = (LevelEditingDetailFragment) getFragmentManager().findFragmentById(R.id.leveleditor);
    frag.refreshUI(TweakingDetailCategory.ALL);
  }
  
  @Override
  public void onDestroy()
  {
    // Mirrors the demo-mode check in onCreateOverridden, then dismisses popups, stops monitoring
    // and drops the helper's context before super.onDestroy.
    if (!GUIManager.getInstance().isDemoMode())
    {
      TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
      if (mTelnetHelper != null)
      {
        mTelnetHelper.dismissPopups();
        mTelnetHelper.stopMonitoringConnection();
        mTelnetHelper.nullOutContext();
      }
    }
    
    super.onDestroy();
  }
  
  @Override
  public void telnetDisconnected()
  {
    // The callback may arrive off the UI thread, so the popup is posted to it.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        mTelnetHelper.showNoTelnetConnectionPopup();
      }
    });
  }
  
  @Override
  public void onExecutionCompleted(boolean isInterimXMLDownloadReq)
  {
    // When an interim XML download is needed, the user is offered a resync and the screen stays
    // open.
    if (isInterimXMLDownloadReq)
    {
      // an interim XML download is required, so offer a resync
      TelnetReconnectHelper.showResyncDialog(this);
      
    }
    else
    {
      leaveLevelEdit();
    }
  }
  
  @Override
  public ArrayList<TweakingValueHolder> getControlValues()
  {
    return mControlValues;
  }
  
  @Override
  public void updateControlState(TweakingValueHolder incomingDevice)
  {
    boolean isAlreadyContained = false;
    // iterate through tweaked zones, keyed on integration ids, for replacement
    for (TweakingValueHolder matchingDevice : mControlValues)
    {
      // On a match every field is copied onto the existing entry, so the list keeps the first
      // holder object but the latest values. For example, two calls for id 7 leave one entry
      // carrying the second call's level.
      if (matchingDevice.getIntegrationId() == incomingDevice.getIntegrationId())
      {
        isAlreadyContained = true;
        
        matchingDevice.setDelay(incomingDevice.getDelay());
        matchingDevice.setFade(incomingDevice.getFade());
        matchingDevice.setIntegrationID(incomingDevice.getIntegrationId());
        matchingDevice.setLevelValue(incomingDevice.getLevelValue());
        matchingDevice.setObjectType(incomingDevice.getObjectType());
        matchingDevice.setSceneNumber(incomingDevice.getSceneNumber());
        matchingDevice.setLiftValue(incomingDevice.getLiftValue());
        matchingDevice.setTiltValue(incomingDevice.getTiltValue());
        matchingDevice.setTypeOfLoad(incomingDevice.getTypeOfLoad());
      }
    }
    
    // Without a match the incoming object itself is stored, not a copy.
    if (!isAlreadyContained)
      mControlValues.add(incomingDevice);
    
  }
  
  /**
   * The bottom transition is applied after finish, so that it affects this activity's exit
   * animation.
   */
  public void leaveLevelEdit()
  {
    ((TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL)).stopTweaking();
    finish();
    GUIActivityTransition.overridePendingTransitionBottom(this);
  }
  
  /**
   * Static so that it holds no implicit reference to the activity, reaching it only through
   * getTarget.
   */
  private static class TelnetReconnectionHandler extends DradalorHandler<GUILevelEditorTablet>
  {
    
    public TelnetReconnectionHandler(GUILevelEditorTablet target)
    {
      super(target);
    }
    
    @Override
    public void handleMsg(Message msg)
    {
      
      // Messages are ignored once the activity is finishing. Otherwise old popups are cleared, and
      // the no-connection popup is shown again only if the helper still reports no connection.
      if (!getTarget().isFinishing())
      {
        getTarget().mTelnetHelper.dismissPopups();
        if (!getTarget().mTelnetHelper.connected())
        {
          getTarget().mTelnetHelper.showNoTelnetConnectionPopup();
        }
      }
      
    }
  }
}
