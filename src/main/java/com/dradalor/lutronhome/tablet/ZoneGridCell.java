/*
 * Shows one zone control in an Area's grid. The constructor takes the Area from the GUI manager's
 * last state object: either the Area itself or a Zone's parent. If a category is given, it then
 * runs setup. Setup takes the zone at this cell's index in that category's list, inflates a layout
 * matching the zone's UI type or shade group type, and creates a control helper. The helper then
 * does the work: it is initialised with this view and configured for the zone, and it later
 * receives zone updates, level queries and usage checks. At the end of setup the cell registers
 * itself with the telnet manager for zone updates.
 */
package com.dradalor.lutronhome.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * View for zones grid cells
 */
@SuppressLint("ViewConstructor")
public class ZoneGridCell  extends FrameLayout implements ZoneUpdateReceiver{

    protected final Context mContext;

    private final TabletDetailCategory mMode;
    /**
     * Used as the index into the chosen category's zone list rather than as a page; ZonePageHelper
     * passes the page's first zone index plus the slot.
     */
    private final int mCurrentPageNumber;

    private Area mArea;
    /**
     * Null when no zone exists at the index or no branch matches its type; integrationID,
     * zoneUpdateReceived, queryZoneLevel and getUsedZone each check it before use.
     */
    protected ZoneControlHelper mHelper;

    public ZoneGridCell(Context context, TabletDetailCategory mode, int currentPageNumber) {    
        super(context);
        mContext = context;
        mMode = mode;
        mCurrentPageNumber = currentPageNumber;
        mArea = null;
        // For a Zone, its parent is cast to Area; any other last state leaves mArea null and
        // returns before setup, so the cell stays empty.
        if (GUIManager.getInstance().getLastStateObject() instanceof Area) {
            mArea = (Area) GUIManager.getInstance().getLastStateObject();
        } else if (GUIManager.getInstance().getLastStateObject() instanceof Zone) {
            mArea = (Area) GUIManager.getInstance().getLastStateObject().getParent();
        } else {
            return;
        }
        // A null mode skips setup here so a subclass can run its own once its fields are assigned.
        if (mode != null) {
            setup();
        }
    }

    protected void setup() {

        // Get zone associated to this mArea
        final Area currArea = mArea;
        // Guards later calls, such as from queryZoneLevel, when the constructor found no Area.
        if (mArea == null) {
            return;
        }

        Zone zone = null;

        switch (mMode) {
        case shades:
            // Each category first checks the index against its list size. For example, a cell with
            // index 2 in an Area with two shades leaves zone and mHelper null, and the missing
            // helper is then logged.
            if (mArea.getShades().size() > mCurrentPageNumber) {
                zone = currArea.getShades().get(mCurrentPageNumber);

                if (zone.getUIType() == DradalorConstant.UiTypes.VENETIAN) {
                    inflate(getContext(), R.layout.layout_venetian_zonecontrol_grid_item, this);
                    mHelper = new VenetianZoneControlHelper();
                } else if (zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER) {
                    inflate(getContext(), R.layout.layout_venetian_zonecontrol_grid_item, this);
                    mHelper = new HorizontalSheerZoneControlHelper();
                } else if (zone.getUIType() == DradalorConstant.UiTypes.SHADE) {
                    inflate(getContext(), R.layout.layout_shade_zonecontrol_grid_item, this);
                    mHelper = new ShadeZoneControlHelper();
                } else if (zone.getUIType() == DradalorConstant.UiTypes.MOTOR) {
                    inflate(getContext(), R.layout.layout_motor_zonecontrol_grid_item, this);
                    mHelper = new MotorZoneControlHelper();
                }
            }
            break;
        case lights:
            if (mArea.getLights().size() > mCurrentPageNumber) {
                zone = currArea.getLights().get(mCurrentPageNumber);
                if (zone.getUIType() == DradalorConstant.UiTypes.DIMMED) {
                    inflate(getContext(), R.layout.layout_dimmed_zonecontrol_grid_item, this);
                    mHelper = new DimmedZoneControlHelper();
                } else if (zone.getUIType() == DradalorConstant.UiTypes.SWITCHED) {
                    inflate(getContext(), R.layout.layout_switch_zonecontrol_grid_item, this);
                    mHelper = new SwitchedZoneControlHelper();
                }
            }
            break;
        case misc:
            // Misc zones always get the switched layout and helper, whatever their UI type.
            if (mArea.getMiscZones().size() > mCurrentPageNumber) {
                zone = currArea.getMiscZones().get(mCurrentPageNumber);
                inflate(getContext(), R.layout.layout_switch_zonecontrol_grid_item, this);
                mHelper = new SwitchedZoneControlHelper();
            }
            break;
        case fans:
            if (mArea.getFans().size() > mCurrentPageNumber) {
                zone = currArea.getFans().get(mCurrentPageNumber);
                if (zone.getUIType() == DradalorConstant.UiTypes.FAN) {
                    inflate(getContext(), R.layout.layout_fan_zonecontrol_grid_item, this);
                    mHelper = new FanZoneControlHelper();
                } else if  (zone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
                    inflate(getContext(), R.layout.layout_fan_switch_zonecontrol_grid_item, this);
                    final SwitchedZoneControlHelper tmpHelper = new SwitchedZoneControlHelper();
                    tmpHelper.setLedButtonRes(R.drawable.fan_button_led_on_selector, R.drawable.fan_button_led_off_selector);
                    mHelper = tmpHelper;
                }
            }
            break;
        case shadeGroups:
            if (mArea.getShadeGroups().size() > mCurrentPageNumber) {
                zone = currArea.getShadeGroups().get(mCurrentPageNumber);
                // Shade groups are chosen by group type rather than UI type; roller groups use the
                // plain shade layout and helper.
                if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.VENETIAN) {
                    inflate(getContext(), R.layout.layout_venetian_zonecontrol_grid_item, this);
                    mHelper = new VenetianZoneControlHelper();
                } else if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.HORIZONTAL_SHEER) {
                    inflate(getContext(), R.layout.layout_venetian_zonecontrol_grid_item, this);
                    mHelper = new HorizontalSheerZoneControlHelper();
                } else if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.ROLLER) {
                    inflate(getContext(), R.layout.layout_shade_zonecontrol_grid_item, this);
                    mHelper = new ShadeZoneControlHelper();
                } else if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.MOTOR) {
                    inflate(getContext(), R.layout.layout_motor_zonecontrol_grid_item, this);
                    mHelper = new MotorZoneControlHelper();
                }
            }
            break;
        default:
            break;
        }

        // With a helper, init binds it to this view before it is configured; without one, the
        // mode, index and load type are logged so the empty cell can be traced.
        if (mHelper != null) {
            mHelper.init(this);
            mHelper.configureUIForZone(zone);
        } else {
            Crittercism.logHandledException(new Exception("ZoneControlHelper is not initialized. Mode=" + mMode +
                    " mCurrentPageNumber=" + mCurrentPageNumber + " ZoneLoadType=" + (zone != null ? zone.getOutputType() : null)));
        }

        // Registration happens even when no helper was created; such a cell then receives updates
        // and ignores them.
        TelnetManager.getInstance().addZoneUpdateReceiver(this);
    }

    @Override
    public int integrationID() {
        // -1 is returned when no helper exists, for example for a lights zone that is neither
        // dimmed nor switched.
        return mHelper != null ? mHelper.getIntegrationId() : -1;
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        if (mHelper != null) {
            mHelper.zoneUpdateReceived(updatedZones);    
        }
    }

    @Override
    public void queryZoneLevel() {
        // A cell without a helper retries setup first, and in a subclass that runs the overridden
        // setup; if there is still no helper, no query is sent.
        if (mHelper == null) {
            setup();
        }
        if (mHelper != null) {
            mHelper.queryZoneLevel();
        }
    }

    /**
     * Retrieves the Zone being interacted with, if any
     * @return Zone the zone being interacted with or null if not being used
     */
    public Zone getUsedZone() {
        // A zone is returned only when the helper reports it was used, so
        // ZonePageHelper.getUpdatedZones gathers just the zones that were touched.
        return (mHelper != null && mHelper.wasZoneUsed()) ? mHelper.getZone() : null;
    }
}
