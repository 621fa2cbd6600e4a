/*
 * Drives two hour:minute:second picker groups, one for a fade time and one for a delay time, for a
 * preset assignment being tweaked. The caller sets setShouldShowFade and setShouldShowTitles
 * first. Then init wires the pickers from the inflated view, and setProgramming or
 * setupForPresetAssignment loads stored values into them. Each picker change rewrites one
 * two-digit entry in mFadeValues or mDelayValues. updateFade or updateDelay then joins the three
 * entries into an "HH:MM:SS.00" string for the matching preset assignment, and into the on-screen
 * text without the hundredths. Only one picker body is expanded at a time, and tapping a title
 * switches between them.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

public class TweakingFadeAndDelayHelper {

	// Max value you can set something to (i.e. max of:  04:00:00.00 is 4, and that's max value)
	// Note: max value is not the same as number of values; minutes has 60 values, but max value is 59
	final static private int MAX_FADE_HOUR = 4;
	/**
	 * Delay shares the fade limit, so both groups top out at 4:00:00.
	 */
	final static private int MAX_DELAY_HOUR = MAX_FADE_HOUR;


    private View 		mFadeTitleContainer, mDelayTitleContainer,mFadePickerContainer;
    private TextView 	mFadeShownIndicator, mDelayShownIndicator;

    private View 		mDelayPickerContainer;

    private NumberPicker mFadeHourPicker, mFadeMinutePicker, mFadeSecondsPicker;
    private NumberPicker mDelayHourPicker, mDelayMinutePicker, mDelaySecondsPicker;

    private TextView mFadeValue;
    private TextView mDelayValue;

    private Zone   mZone;
    /**
     * Each array holds hour, minute and second as two-digit strings, in that order; they start at
     * zero and are replaced wholesale by setupForPresetAssignment.
     */
    private String[] mFadeValues = {"00", "00", "00"};
    private String[] mDelayValues = {"00", "00", "00"};
    
    /**
     * Which of the two picker bodies is expanded; init starts with exactly one of them true and
     * both title click listeners keep it that way.
     */
    private boolean showFadePicker;
    private boolean showDelayPicker;
    
    /**
     * Set only by setProgramming; while null, updateFade and updateDelay fall back to the
     * BuilderManager's currently edited assignment.
     */
    private ZonePresetAssignmentHolder mHolder;

    private boolean showTitles = true;

    private TextView mRoomLabel;
    private TextView mZoneLabel;
	
    /**
     * Read by init, so setShouldShowFade must be called before init to have any effect.
     */
    private boolean showOnlyDelay; // set through setShouldShowFade()

    /**
     * Looks up and configures the pickers in the given view; it must run before setProgramming,
     * setupForPresetAssignment or configureUIForZone, which use the fields it fills. When only
     * delay is shown, the fade fields stay null and later fade steps are skipped by the same
     * showOnlyDelay check.
     */
    public void init(View view) {

    	// Fade starts expanded unless it is hidden, in which case delay is the expanded one.
    	showDelayPicker = showOnlyDelay;
    	showFadePicker = !showOnlyDelay;
    	
    	if (!showOnlyDelay) {

    		mFadeHourPicker = (NumberPicker) view.findViewById(R.id.fade_picker_hour);
    		mFadeMinutePicker = (NumberPicker) view.findViewById(R.id.fade_picker_minute);
    		mFadeSecondsPicker = (NumberPicker) view.findViewById(R.id.fade_picker_sec);

    		// Blocking descendant focus keeps the picker's embedded text field from taking focus,
    		// so values change through the wheel rather than by typing.
    		mFadeHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    		mFadeMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    		mFadeSecondsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    	
    		// The hour wheel has no formatter and shows 0 to 4 as plain digits, while minutes and
    		// seconds show two digits, e.g. 5 as 05.
    		setMinMaxAndFormatter(mFadeHourPicker, 0, MAX_FADE_HOUR, null);
    		setMinMaxAndFormatter(mFadeMinutePicker, 0, 59, new TimeFormatter());
    		setMinMaxAndFormatter(mFadeSecondsPicker, 0, 59, new TimeFormatter());
    		
    		// No wrapping on the hour wheel, so scrolling past 4 does not jump back to 0.
    		mFadeHourPicker.setWrapSelectorWheel(false);
    		mFadeHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
    				@Override
    				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    					mFadeValues[0] = formatTime(newVal);
    					
    					// If max is selected (04), then min:sec = 0
    					if (newVal == MAX_FADE_HOUR) {
    						// Capping the max at 0 brings the minute and second wheels down to 0,
    						// so the array entries are reset to match; e.g. moving 03:25:10 to
    						// hour 4 yields 04:00:00.
    						mFadeMinutePicker.setMaxValue(0);
    						mFadeSecondsPicker.setMaxValue(0);
    	    			    mFadeValues[1] = "00";  // minutes
    	    			    mFadeValues[2] = "00";  // seconds
 
    					} else if (oldVal == MAX_FADE_HOUR) { // we were previously maxxed out
    						// so restore max value to 59 (hour is back below max, so min:sec can change again)
						   	mFadeMinutePicker.setMaxValue(59);
						   	mFadeSecondsPicker.setMaxValue(59);
    					}
    					
    					// Runs after the minute and second reset so the pushed string already
    					// holds the zeroed entries.
    					updateFade();
    				}
    		});
    		
    		mFadeMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
    				@Override
    				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    					mFadeValues[1] = formatTime(newVal);
    					updateFade();
    				}
    		});
    		
    		mFadeSecondsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					mFadeValues[2] = formatTime(newVal);
					updateFade();
				}
    		});


    		mFadeValue = (TextView)view.findViewById(R.id.fade_value);
    		mFadeTitleContainer = view.findViewById(R.id.fade_title_container);
            mFadePickerContainer = view.findViewById(R.id.fade_numberpicker_body);
            mFadeShownIndicator = (TextView) view.findViewById(R.id.fade_plus_minus);
            // Tapping the fade title expands fade and collapses delay.
            mFadeTitleContainer.setOnClickListener(new showOrHideFadeClickListener());
    		
    	} else {
    		// only delay is used - so hide fade controls
    		view.findViewById(R.id.fade_total_container).setVisibility(View.GONE);
    	}
    	
    	// The delay pickers are always set up, mirroring the fade block with MAX_DELAY_HOUR as the
    	// hour limit.
    	mDelayHourPicker = (NumberPicker) view.findViewById(R.id.delay_picker_hour);
	    mDelayMinutePicker = (NumberPicker) view.findViewById(R.id.delay_picker_minute);
	    mDelaySecondsPicker = (NumberPicker) view.findViewById(R.id.delay_picker_sec);
	    
	    mDelayHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    mDelayMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    mDelaySecondsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    
	    setMinMaxAndFormatter(mDelayHourPicker, 0, MAX_DELAY_HOUR, null);
	    setMinMaxAndFormatter(mDelayMinutePicker, 0, 59, new TimeFormatter());
	    setMinMaxAndFormatter(mDelaySecondsPicker, 0, 59, new TimeFormatter());
	    
	    mDelayHourPicker.setWrapSelectorWheel(false);
	    mDelayHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDelayValues[0] = formatTime(newVal);
				
                // If max is selected (04), then min:sec = 0
				
				if (newVal == MAX_DELAY_HOUR) {
					// Same capping as for fade: at hour 4 the delay minutes and seconds drop to 0.
					mDelayMinutePicker.setMaxValue(0);
					mDelaySecondsPicker.setMaxValue(0);
	    			mDelayValues[1] = "00";  // minutes
	    			mDelayValues[2] = "00";  // seconds
					
				} else if (oldVal == MAX_DELAY_HOUR) {
					// Leaving hour 4 lets minutes and seconds range over 0 to 59 again; they stay
					// at 0 until moved.
					mDelayMinutePicker.setMaxValue(59);
					mDelaySecondsPicker.setMaxValue(59);
                }
				updateDelay();
			}
		});
	    
	    mDelayMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDelayValues[1] = formatTime(newVal);
				updateDelay();
			}
	    });
	    
	    mDelaySecondsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDelayValues[2] = formatTime(newVal);
				updateDelay();
			}
	    });
	    
	    // Delay TextView:
	    mDelayValue = (TextView)view.findViewById(R.id.delay_value);
	    
	    mDelayTitleContainer = view.findViewById(R.id.delay_title_container);
	    mDelayPickerContainer = view.findViewById(R.id.delay_numberpicker_body);
	    mRoomLabel = (TextView) view.findViewById(R.id.area_label);
		mZoneLabel = (TextView) view.findViewById(R.id.zone_label);
	    mDelayShownIndicator = (TextView) view.findViewById(R.id.delay_plus_minus);

	    showOrHidePickers(); // initially show Fade, or Delay when only delay is used
	    // In delay-only mode the delay title gets no click listener, since there is no fade body
	    // to switch to and delay stays expanded.
	    if (!showOnlyDelay) {
	    	mDelayTitleContainer.setOnClickListener(new showOrHideDelayClickListener());
	    }
	    
    }
	
    /**
     * Applies the range and, if given, a display formatter; a null formatter leaves the picker's
     * own number display in place.
     */
    private void setMinMaxAndFormatter(NumberPicker pickerToSet, int minVal,
	                                   int maxVal, NumberPicker.Formatter formatter) {
	    pickerToSet.setMinValue(minVal);
	    pickerToSet.setMaxValue(maxVal);
	    
	    if (formatter != null) {
	    	pickerToSet.setFormatter(formatter);
	    }
    }
    
    /*
     * Keeps the holder and, when it holds a Zone, sets up the pickers
     * from its Preset Assignment.
   	 */
       public void setProgramming(ZonePresetAssignmentHolder holder) {

   	    // Kept even for non-Zone objects, so later picker edits still go to this holder's preset
   	    // assignment.
   	    mHolder = holder;
   	    DradalorDomainObject dradalorDO = holder.getDradalorDO();
   	    if(dradalorDO.getObjectType() == DradalorObjectType.Zone){

   		    PresetAssignment presetAssignmentObj = holder.getPresetAssignment();
	
   		    setupForPresetAssignment(presetAssignmentObj);
   	    }
    }
   
       /**
        * Handles setting up the Fade and Delay Pickers.
        */
       public void setupForPresetAssignment(PresetAssignment presetAssignmentObj) {

    	   // Expects fade and delay strings shaped like "HH:MM:SS.hh"; the first eight characters,
    	   // e.g. "01:30:00" from "01:30:00.00", split into {"01","30","00"} and become the new
    	   // value array.
    	   if (!showOnlyDelay) {
		   		String fade = presetAssignmentObj.getFade().substring(0,8);
		   		
		   		mFadeValues = fade.split(":");
		   		// Limits are set before updateFadePicker so a stored minute such as 30 fits the
		   		// wheel's range even if an earlier value had capped it to 0.
		   		mFadeHourPicker.setMaxValue(MAX_FADE_HOUR);

		   		// A stored hour of 4 keeps minutes and seconds at 0, matching the hour listener's
		   		// rule.
		   		if (Integer.parseInt(mFadeValues[0]) == MAX_FADE_HOUR) {
		   			mFadeMinutePicker.setMaxValue(0);
		   			mFadeSecondsPicker.setMaxValue(0);

		   		} else {
		   			mFadeMinutePicker.setMaxValue(59);
		   			mFadeSecondsPicker.setMaxValue(59);
		   		}
		   		
		   		// The text shows the eight-character form without hundredths, as updateFade does.
		   		mFadeValue.setText(fade);
		   		updateFadePicker();
    	   }
	   		
	   		// Delay is loaded the same way whether or not fade is shown.
	   		String delay = presetAssignmentObj.getDelay().substring(0, 8);
	
	   		mDelayValues = delay.split(":");
	        mDelayHourPicker.setMaxValue(MAX_DELAY_HOUR);
	
			if (Integer.parseInt(mDelayValues[0]) == MAX_DELAY_HOUR) {
				mDelayMinutePicker.setMaxValue(0);
				mDelaySecondsPicker.setMaxValue(0);
			} else {
				mDelayMinutePicker.setMaxValue(59);
				mDelaySecondsPicker.setMaxValue(59);
			}
	
			mDelayValue.setText(delay);
			updateDelayPicker();   	   
       }
       
    /**
     * Handles updating this view when a Zone is set.
     */
    public void configureUIForZone(Zone zone) {
		// Stored so updateFade and updateDelay can compare it by reference with the
		// BuilderManager's currently edited zone.
		mZone = zone;

		// The titles flag is read here, so setShouldShowTitles must come before this call.
		if (showTitles) {
			mZoneLabel.setText(zone.getName());
			mRoomLabel.setText(zone.getParent().getName());
		} else {
			mZoneLabel.setVisibility(View.GONE);
			mRoomLabel.setVisibility(View.GONE);
		}
    }

	/**
	 * Stores the inverse flag; init reads it, so calls after init do not change which pickers were
	 * built.
	 */
	public void setShouldShowFade(boolean showFade) {
		showOnlyDelay = !showFade;
	}
    
    public void setShouldShowTitles(boolean shouldShowTitles) {
    	showTitles = shouldShowTitles;
    }
    
    
    private void updateFadePicker() {
    	// Pushes the string entries into the wheels, e.g. {"02","05","00"} sets 2, 5 and 0; an
    	// entry that is not a number makes parseInt throw NumberFormatException.
    	mFadeHourPicker.setValue(Integer.parseInt(mFadeValues[0]));
    	mFadeMinutePicker.setValue(Integer.parseInt(mFadeValues[1]));
    	mFadeSecondsPicker.setValue(Integer.parseInt(mFadeValues[2]));	
    }
    
    private void updateDelayPicker() {
    	mDelayHourPicker.setValue(Integer.parseInt(mDelayValues[0]));
    	mDelayMinutePicker.setValue(Integer.parseInt(mDelayValues[1]));
    	mDelaySecondsPicker.setValue(Integer.parseInt(mDelayValues[2]));
    }

    /*
     * Convenience method: sets the Fade text correctly.
     * Also updates the Fade value in the PA if a Preset Assignment exists.
     */
    private void updateFade() {
 
		// Builds the stored form with fixed ".00" hundredths, e.g. {"01","05","30"} gives
		// "01:05:30.00".
		String fade = mFadeValues[0] + ":" + mFadeValues[1] + ":" + mFadeValues[2] + ".00";
		
	    PresetAssignment presetAssignment = null;
	    
	    // With no holder, the edit goes to the BuilderManager's current assignment, but only when
	    // the zone being edited there is this helper's zone.
	    if (mHolder == null) {
	        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
	    	    presetAssignment = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
	        }
	    } else {
	    	presetAssignment = mHolder.getPresetAssignment();
	    }
    	// With no matching assignment, only the on-screen text changes.
    	if (presetAssignment != null) {
    		
    		// Only update value in PA if it's different from fade
    		if (!presetAssignment.getFade().equals(fade)) {
    			presetAssignment.setFade(fade);
    		}
    	}
    	
    	// The label drops the hundredths, e.g. "01:05:30".
    	mFadeValue.setText(mFadeValues[0] + ":" + mFadeValues[1] + ":" + mFadeValues[2]); 
    }
    
    /*
     * Convenience method: sets the  Delay text correctly.
     * Also updates the Delay value in the PA if a Preset Assignment exists.
     */
	private void updateDelay() {

		// Delay follows the same steps as updateFade, using mDelayValues and setDelay.
		String delay = mDelayValues[0] + ":" + mDelayValues[1] + ":" + mDelayValues[2] + ".00";

	    PresetAssignment presetAssignment = null;
	    
	    if (mHolder == null) {
	        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
	    	    presetAssignment = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
	        }
	    } else {
	    	presetAssignment = mHolder.getPresetAssignment();
	    }

        if (presetAssignment != null) {
        	
        	// Only update value in PA if it's different from delay
        	if (!presetAssignment.getDelay().equals(delay)) {
        		presetAssignment.setDelay(delay);
        	}
		}
        
        mDelayValue.setText(mDelayValues[0] + ":" + mDelayValues[1] + ":" + mDelayValues[2]);
    }
	
    /**
     * Pads single digits with a leading zero, e.g. 7 becomes "07" and 42 stays "42"; picker values
     * stay within 0 to 59, so two digits suffice.
     */
    private String formatTime(int value) {
		String out = Integer.toString(value);
		if (out.length() == 1) {
			out = "0" + out;
		}
		return out;
	
	}
	
	/*
	 * Hiding/Showing works as follows:
	 * Fade is shown, Delay hidden by default, with "+" sign (allowing you to expand Delay).
	 * When Fade is expanded, show it and hide Delay.
	 * When Delay is expanded, hide Fade and show Delay.
	 * When only delay is used, anything Fade-related is left alone and Delay is shown.
	 */
	private void showOrHidePickers() {
		
		// In delay-only mode showFadePicker is false and the fade views are null, so neither fade
		// branch touches them.
		if(showFadePicker) { // show fading values
			mFadePickerContainer.setVisibility(View.VISIBLE);
			mFadeShownIndicator.setText("-");
		} else if (!showOnlyDelay) { // hide fading value
			mFadePickerContainer.setVisibility(View.GONE);
			mFadeShownIndicator.setText("+");
		}
		
		// Exactly one of the two flags is true in each state, so one body is open with "-" and the
		// other is closed with "+".
		if(showDelayPicker) { // show delay values
			mDelayPickerContainer.setVisibility(View.VISIBLE);
			mDelayShownIndicator.setText("-");
		} else { // hide delay value
			mDelayPickerContainer.setVisibility(View.GONE);
			mDelayShownIndicator.setText("+");
		}
	}
	
	/**
	 * Lets the minute and second wheels display padded values through formatTime.
	 */
	private class TimeFormatter implements NumberPicker.Formatter{
		@Override
		public String format(int value) {
			return formatTime(value);
		}
	}
	
	/**
	 * Bound to the delay title only when fade is shown; it expands delay and collapses fade.
	 */
	private class showOrHideDelayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showDelayPicker = true;
			showFadePicker = false;
			showOrHidePickers();
		}
	}
	
	/**
	 * Expands fade and collapses delay; repeated taps keep the same state.
	 */
	private class showOrHideFadeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showFadePicker = true;
			showDelayPicker = false;
			showOrHidePickers();	
		}
	}
}
