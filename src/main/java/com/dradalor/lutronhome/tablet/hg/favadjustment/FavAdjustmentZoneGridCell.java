/*
 * Builds one vertical cell for a favorite zone. It picks a layout and a control helper from the
 * display category and from the zone's UI type or shade group type, then puts a small category
 * icon above the controls. The constructor inflates the chosen layout into this view and only then
 * calls init and configureUIForZone, so the helper can bind to the inflated children before it
 * reads the zone. When it is built, the cell registers with TelnetManager as a ZoneUpdateReceiver,
 * and its receiver methods all forward to the chosen helper.
 */
package com.dradalor.lutronhome.tablet.hg.favadjustment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressLint("ViewConstructor")
public class FavAdjustmentZoneGridCell extends LinearLayout implements ZoneUpdateReceiver {
	/**
	 * The zone at the given index in zoneControls; in the shadeGroups case it is also cast to
	 * ShadeGroup.
	 */
	private Zone mZone = null;
	/**
	 * Chosen in the constructor; every ZoneUpdateReceiver call is forwarded to it.
	 */
	private ZoneControlHelper mHelper;

	/**
	 * index is the zone's position in the whole zoneControls list, not its slot on the page.
	 */
	public FavAdjustmentZoneGridCell(Context context, TabletDetailCategory mode, int index, ArrayList<DradalorDomainObject> zoneControls) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		ImageView view = new ImageView(context);

		switch (mode) {
		case shades:
			mZone = (Zone) zoneControls.get(index);
			// VENETIAN is tested with its own if, but none of the branches in the chain below
			// match VENETIAN, so the Venetian helper is kept.
			if (mZone.getUIType() == DradalorConstant.UiTypes.VENETIAN) {
				LayoutInflater.from(context).inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
				mHelper = new VenetianZoneControlHelper();
			}

			if (mZone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER) {
				// Horizontal sheer reuses the venetian grid layout but pairs it with its own
				// helper.
				LayoutInflater.from(context).inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
				mHelper = new HorizontalSheerZoneControlHelper();
			} else if (mZone.getUIType() == DradalorConstant.UiTypes.SHADE) {
				LayoutInflater.from(context).inflate(R.layout.layout_shade_zonecontrol_grid_item, this);
				mHelper = new ShadeZoneControlHelper();
			} else if (mZone.getUIType() == DradalorConstant.UiTypes.MOTOR) {
				LayoutInflater.from(context).inflate(R.layout.layout_motor_zonecontrol_grid_item, this);
				mHelper = new MotorZoneControlHelper();
			}

			view.setImageDrawable(getResources().getDrawable(R.drawable.shade_small_icon));
			break;
		case shadeGroups:
			mZone = (Zone) zoneControls.get(index);
			// Here the list entry must be a ShadeGroup; roller groups use the plain shade layout
			// and helper.
			if (((ShadeGroup) mZone).getShadeGroupType() == ShadeGroupType.VENETIAN) {
				LayoutInflater.from(context).inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
				mHelper = new VenetianZoneControlHelper();
			} else if (((ShadeGroup) mZone).getShadeGroupType() == ShadeGroupType.HORIZONTAL_SHEER) {
				LayoutInflater.from(context).inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
				mHelper = new HorizontalSheerZoneControlHelper();
			} else if (((ShadeGroup) mZone).getShadeGroupType() == ShadeGroupType.ROLLER) {
				LayoutInflater.from(context).inflate(R.layout.layout_shade_zonecontrol_grid_item, this);
				mHelper = new ShadeZoneControlHelper();
			} else if (((ShadeGroup) mZone).getShadeGroupType() == ShadeGroupType.MOTOR) {
				LayoutInflater.from(context).inflate(R.layout.layout_motor_zonecontrol_grid_item, this);
				mHelper = new MotorZoneControlHelper();
			}

			view.setImageDrawable(getResources().getDrawable(R.drawable.shade_small_icon));
			break;
		case fans:
			mZone = (Zone) zoneControls.get(index);
			if (mZone.getUIType() == DradalorConstant.UiTypes.FAN) {
				LayoutInflater.from(context).inflate(R.layout.layout_fan_zonecontrol_grid_item, this);
				mHelper = new FanZoneControlHelper();
			} else if (mZone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
				LayoutInflater.from(context).inflate(R.layout.layout_fan_switch_zonecontrol_grid_item, this);
				// Switched fans reuse the switched-zone helper with fan-specific LED selectors,
				// set on it before it is stored and initialised.
				SwitchedZoneControlHelper switchedZoneControlHelper = new SwitchedZoneControlHelper();
				switchedZoneControlHelper.setLedButtonRes(R.drawable.fan_button_led_on_selector, R.drawable.fan_button_led_off_selector);
				mHelper = switchedZoneControlHelper;
			}
			view.setImageDrawable(getResources().getDrawable(R.drawable.fan_small_icon));
			break;

		// Every other mode, lights included, is handled as a dimmed or switched zone.
		default:
			mZone = (Zone) zoneControls.get(index);
			if (mZone.getUIType() == DradalorConstant.UiTypes.DIMMED) {
				LayoutInflater.from(context).inflate(R.layout.layout_dimmed_zonecontrol_grid_item, this);
				mHelper = new DimmedZoneControlHelper();
			} else if (mZone.getUIType() == DradalorConstant.UiTypes.SWITCHED) {
				LayoutInflater.from(context).inflate(R.layout.layout_switch_zonecontrol_grid_item, this);
				mHelper = new SwitchedZoneControlHelper();
			}

			view.setImageDrawable(getResources().getDrawable(R.drawable.light_small_icon));
			break;

		}

		// Inserted at child index 0 so the icon sits above the inflated controls in the vertical
		// cell.
		addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		// init must follow the inflation above because the helper works on views already added to
		// this cell; configureUIForZone then fills them from mZone.
		mHelper.init(this);
		mHelper.configureUIForZone(mZone);

		// Each cell registers itself as soon as it is built.
		TelnetManager.getInstance().addZoneUpdateReceiver(this);

	}

	@Override
	public int integrationID() {
		// The integration ID reported to TelnetManager comes from the helper.
		return mHelper.getIntegrationId();
	}

	@Override
	public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
		mHelper.zoneUpdateReceived(updatedZones);
	}

	@Override
	public void queryZoneLevel() {
		mHelper.queryZoneLevel();
	}

}
