package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.common.StrategyStore.DradalorStrategy;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.strategy.DimmedZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.FanZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.ShadeGroupPresetControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.ShadeZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.SwitchedZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronhome.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.Zone;

import java.util.List;

/**
 * Sends the control commands that a keypad button, a programmable preset or a timeclock event
 * stands for. fireButtonAction and fireTimeclockEventAction hand the whole job to the keypad
 * strategy or TimeclockHelper. fireButton and fireTimeclockEvent instead pick a Preset and pass
 * its assignments to fire. fire resolves each assignment's target integration ID to a Zone through
 * Project and sends it to a per-type method. Each of these fetches its control strategy from
 * StrategyStore and wraps the zone in an anonymous helper whose getZone returns it.
 */
public class FireHelper {
	
	/**
	 * Fire the action defined on the given button.
	 * 
	 * @param button button whose action should be fired.
	 */
	public static void fireButtonAction(final Button button) {
		
		// The button's parent is cast to Device, so the button must belong to a device for the
		// cast to succeed.
		final Device d = (Device) button.getParent();

		KeypadControlStrategy kcs = (KeypadControlStrategy) StrategyStore.getStrategy(DradalorStrategy.KEYPAD_CONTROL);
		
		//click
		kcs.buttonPress(d, button);
		// A press followed at once by a release is sent as one click on the keypad.
		kcs.buttonRelease(d, button);
	}
	
	public static void fireTimeclockEventAction(final TimeClockEvent tce) {
		
		TimeclockHelper.sendCommandToRunEvent(tce);
	}
	
	/**
	 * Fires the action defined on a programmable button.
	 * 
	 * @param button to fire.
	 */
	public static void fireButton (Button button){
		Preset p = null;
		// A null button, or one without a programmable preset, sends nothing.
		if(button != null){
			p = button.getProgrammablePreset();
			if(p!=null){
				fire(p.getPresetAssignments());
			}
		}
	}

	public static void fireTimeclockEvent (TimeClockEvent event){
		
		Preset p = null;
		
		if(event!=null){
			if(event.getActions().size()>0){

				// Only the first action's first preset is used; any further actions or presets on
				// the event are ignored. An event with no actions sends nothing.
				p = (Preset) ((Action) event.getActions().get(0)).getPresets().get(0);
				if(p!=null){
					fire(p.getPresetAssignments());
				}
			}
		}
	}
	
	private static void fire(List<PresetAssignment> presetAssignments) {
		
		// Assignments are sent in list order, one command set per assignment.
		for (PresetAssignment pa : presetAssignments) {
			
			int targetIntegrationId = pa.getTargetIntegrationId();
			
			DradalorDomainObject ldo = Project.getInstance().getDomainObjectFromIntegrationID(targetIntegrationId);
			// Integration IDs that resolve to something other than a Zone are skipped.
			if(ldo instanceof Zone){
				final Zone z = (Zone) ldo;
				
				// Shade groups are sorted by group type before the UI type switch. Motor groups go
				// to fireMotor, and every other group type is sent as a preset scene.
				if(z instanceof ShadeGroup) {
					if(((ShadeGroup) z).getShadeGroupType() == ShadeGroupType.MOTOR) {
						fireMotor(z, pa);
					} else {
						fireShadeGroup(z, pa);						
					}
					
				} else {
					switch(z.getUIType()){
					case MOTOR:
						fireMotor(z,pa);
						break;
					case FAN:
						fireFan(z, pa);
						break;
					// Miscellaneous switched zones go through fireRelay, which calls fireSwitch,
					// so they get the same on/off rule at level 100.
					case MISC_SWITCHED:
						fireRelay(z, pa);
						break;
					case HORIZONAL_SHEER:
						fireSheer(z, pa);
						break;
					case VENETIAN:
						fireVen(z, pa);
						break;
					case SHADE:
						fireShade(z, pa);
						break;
					case DIMMED:
						fireDimmed(z, pa);
						break;
					case SWITCHED:
					case SWITCHED_FAN:
						fireSwitch(z, pa);
						break;
					// UI types not listed send no command.
					default:
						break;
					}
				}
				
				
			}
			
		}
	}

	private static void fireShadeGroup(final Zone z, PresetAssignment pa) {
		ShadeGroupPresetControlStrategy s = (ShadeGroupPresetControlStrategy) StrategyStore.getStrategy(DradalorStrategy.SHADE_GROUP_PRESET_CONTROL);
		s.goToScene(new ShadeGroupPresetControlHelper() {
			
			@Override
			public Zone getZone() {
				return z;
			}
		}, pa.getNumber());
	}

	private static void fireDimmed(final Zone z, PresetAssignment pa){
		DimmedZoneControlStrategy s = (DimmedZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.DIMMED_ZONE_CONTROL);
		s.goToLevel(new DimmedZoneControlHelper() {
			
			@Override
			public Zone getZone() {
				return z;
			}
		}, pa.getLevel());
	}
	

	private static void fireFan(final Zone z, PresetAssignment pa) {
		
		// FanLevels.fromLevel maps the assignment's level to a named fan speed, and each speed
		// calls its matching strategy method.
		switch(DradalorConstant.FanLevels.fromLevel(pa.getLevel())){
			case OFF:
				FanZoneControlStrategy offStrategy = (FanZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.FAN_ZONE_CONTROL);
				offStrategy.turnOff(new FanZoneControlHelper() {
					
					@Override
					public Zone getZone() {
						return z;
					}
				});
				break;
			case LOW:
				FanZoneControlStrategy lowStrategy = (FanZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.FAN_ZONE_CONTROL);
				lowStrategy.turnOnLow(new FanZoneControlHelper() {
					
					@Override
					public Zone getZone() {
						return z;
					}
				});
				break;
			case MEDIUM:
				FanZoneControlStrategy mediumStrategy = (FanZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.FAN_ZONE_CONTROL);
				mediumStrategy.turnOnMedium(new FanZoneControlHelper() {
					
					@Override
					public Zone getZone() {
						return z;
					}
				});
				break;
			case MEDIUM_HIGH:
				FanZoneControlStrategy mediumHighStrategy = (FanZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.FAN_ZONE_CONTROL);
				mediumHighStrategy.turnOnMediumHigh(new FanZoneControlHelper() {
					
					@Override
					public Zone getZone() {
						return z;
					}
				});
				break;
			case HIGH:
				FanZoneControlStrategy highStrategy = (FanZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.FAN_ZONE_CONTROL);
				highStrategy.turnOnHigh(new FanZoneControlHelper() {
					
					@Override
					public Zone getZone() {
						return z;
					}
				});
				break;
			default:
				break;
		}
	}

	private static void fireSheer(final Zone z,
								PresetAssignment pa) {
		// Sheers use the venetian strategy type but are fetched under their own store key, and
		// they share the level-plus-tilt path with venetian zones.
		VenetianZoneControlStrategy s = (VenetianZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.HORIZONTAL_SHEER_ZONE_CONTROL);
		sendVenOrSheerToLevel(s, z, pa);
	}
	
	private static void fireMotor(final Zone z, PresetAssignment pa) {
		//TODO: Make this actually fire
	}

	private static void fireRelay(final Zone z, PresetAssignment pa){
		fireSwitch(z, pa);
	}

	private static void fireShade (final Zone z, PresetAssignment pa){
		ShadeZoneControlStrategy s = (ShadeZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.SHADE_ZONE_CONTROL);
		s.goToLevel(new ShadeZoneControlHelper() {
			
			@Override
			public Zone getZone() {
				return z;
			}
		}, pa.getLevel());
	}

	private static void fireSwitch(final Zone z, PresetAssignment pa) {
		
		// Only a level of exactly 100 turns the zone on; any other level, for example 75, turns it
		// off.
		if(pa.getLevel().intValue() == 100){
			SwitchedZoneControlStrategy switchedStrategy = (SwitchedZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.SWITCHED_ZONE_CONTROL);
			switchedStrategy.turnOn(new SwitchedZoneControlHelper() {
				
				@Override
				public Zone getZone() {
					return z;
				}
			});
		} else {
			SwitchedZoneControlStrategy switchedStrategy = (SwitchedZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.SWITCHED_ZONE_CONTROL);
			switchedStrategy.turnOff(new SwitchedZoneControlHelper() {
				
				@Override
				public Zone getZone() {
					return z;
				}
			});
		}
	}

	private static void fireVen (final Zone z, PresetAssignment pa){
		VenetianZoneControlStrategy s = (VenetianZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.VENETIAN_ZONE_CONTROL);
		sendVenOrSheerToLevel(s, z, pa);
	}

	/**
	 * Sends the lift level first and then the tilt as a separate command. Each command gets its
	 * own helper, which reports the zone's own integration ID.
	 */
	private static void sendVenOrSheerToLevel(
			final VenetianZoneControlStrategy s, final Zone z,
			PresetAssignment pa) {
		
		s.goToLevel(new VenetianZoneControlHelper() {
			
			@Override
			public Zone getZone() {
				return z;
			}

			@Override
			public int getIntegrationId() {
				return z.getIntegrationId();
			}
		}, pa.getLevel());
		
		s.goToLevelTilt(new VenetianZoneControlHelper() {
			
			@Override
			public Zone getZone() {
				return z;
			}

			@Override
			public int getIntegrationId() {
				return z.getIntegrationId();
			}
		}, pa.getTilt());
	}
}
