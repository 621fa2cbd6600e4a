/*
 * Builds fade and delay time pickers as inflated views without being a view itself, and keeps the
 * edited time as an "HH:MM:SS" string in mVarTime. Each get...PickerView call parses the current
 * mVarTime, inflates layout_fade_delay_picker and sets three NumberPickers and a header label from
 * it. It also installs listeners that rebuild mVarTime and the header after every change, and
 * callers read the result through getVarTime. Hours run from 0 to 4; at hour 4 the minute picker
 * shrinks to 0 and the second picker to a single entry. Fade seconds are strings from a resource
 * array and may be fractional, while delay seconds are whole numbers from 0 to 59.
 */
package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronhomeplus.R;

public class PickerView {
    /**
     * Shared by both picker views and all their listeners. It must be set before calling either
     * get method, because each one parses it only once, when building its view.
     */
    private String mVarTime;
    private final Context mContext;

    public PickerView(String varTime, Context context) {
        mVarTime = varTime;
        mContext = context;
    }

    public String getVarTime() {
        return  mVarTime;
    }

    public void setVarTime(String varTime) {
        mVarTime = varTime;

    }

    public View getFadePickerView() {

        int mVarEventOffsetHour;
        int mVarEventOffsetMinute;
        float mVarEventOffsetSecond;

        // Values are read at fixed positions: hours at 0-1, minutes at 3-4, and seconds from 6 to
        // the end. For example, "01:30:02.5" gives 1, 30 and 2.5. A shorter string throws
        // StringIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
        mVarEventOffsetHour = Integer.parseInt(mVarTime.substring(0, 2));
        mVarEventOffsetMinute = Integer.parseInt(mVarTime.substring(3, 5));
        mVarEventOffsetSecond = Float.parseFloat(mVarTime.substring(6, mVarTime.length()));


        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fade_picker_view = inflater.inflate(R.layout.layout_fade_delay_picker, null);

        final NumberPicker mFadePickerHr = (NumberPicker)fade_picker_view.findViewById(R.id.picker_hour);
        final NumberPicker mFadePickerMin = (NumberPicker)fade_picker_view.findViewById(R.id.picker_minute);
        final NumberPicker mFadePickerSec = (NumberPicker)fade_picker_view.findViewById(R.id.picker_sec);
        final TextView headerTime = (TextView)fade_picker_view.findViewById(R.id.picker_header_time);
        headerTime.setText(mVarTime);

        final String[] seconds = mContext.getResources().getStringArray(R.array.fade_second_collection);
        final String[] zeroSecond = mContext.getResources().getStringArray(R.array.fade_zero_second);

        mFadePickerHr.setRange(0, 4);

        if(mVarEventOffsetHour != 4) {
            mFadePickerMin.setRange(0, 59);
            mFadePickerSec.setRange(0, 62, seconds);
            int secondIndex = 0;

            // Finds the seconds entry whose numeric value equals the parsed seconds, so 2.5
            // matches an entry "2.5" or "2.50". With no match, the picker starts at index 0.
            for (int index = 0; index < seconds.length; index++) {
                if (Float.parseFloat(seconds[index]) == mVarEventOffsetSecond) {
                    secondIndex = index;
                    break;
                }
            }

            mFadePickerSec.setCurrent(secondIndex);

        } else {
            // At hour 4, only minute 0 and the single zeroSecond entry can be chosen.
            mFadePickerMin.setRange(0, 0);
            mFadePickerSec.setRange(0, 0, zeroSecond);
            mFadePickerSec.setCurrent(0);
        }

        mFadePickerHr.setCurrent(mVarEventOffsetHour);
        mFadePickerMin.setCurrent(mVarEventOffsetMinute);

        mFadePickerHr.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 4) {
                    mFadePickerMin.setRange(0, 0);
                    mFadePickerSec.setRange(0, 0, zeroSecond);
                } else {
                    // The current minute and second index are read before each range is widened
                    // and set again afterwards. Leaving hour 4 therefore keeps the values the
                    // pickers held.
                    int old_value = mFadePickerMin.getCurrent();

                    mFadePickerMin.setRange(0, 59);
                    mFadePickerMin.setCurrent(old_value);

                    int secondIndex = mFadePickerSec.getCurrent();

                    mFadePickerSec.setRange(0, 62, seconds);
                    mFadePickerSec.setCurrent(secondIndex);
                }

                // The seconds text is looked up in the seconds array by the picker's index, and
                // pad adds a leading zero below 10. For example, hour 1, minute 5 and entry "2.5"
                // give "01:05:02.5".
                mVarTime = pad(newVal) + ":" + pad(mFadePickerMin.getCurrent()) + ":" +
                    pad(seconds[mFadePickerSec.getCurrent()]);
                headerTime.setText(mVarTime);
            }
        });

        mFadePickerMin.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                mVarTime = pad(mFadePickerHr.getCurrent()) + ":" + pad(newVal) + ":" +
                    pad(seconds[mFadePickerSec.getCurrent()]);
                headerTime.setText(mVarTime);
            }
        });

        mFadePickerSec.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                mVarTime = pad(mFadePickerHr.getCurrent()) +
                    ":" + pad(mFadePickerMin.getCurrent()) + ":" + pad(seconds[newVal]);
                headerTime.setText(mVarTime);

            }
        });

        return fade_picker_view;

    }

    public View getDelayPickerView() {

        int mVarEventOffsetHour;
        int mVarEventOffsetMinute;
        int mVarEventOffsetSecond;

        // Delay seconds are read as exactly the two digits at positions 6-7, so any fractional
        // part is ignored. For example, "00:01:30" gives 0, 1 and 30.
        mVarEventOffsetHour = Integer.parseInt(mVarTime.substring(0, 2));
        mVarEventOffsetMinute = Integer.parseInt(mVarTime.substring(3, 5));
        mVarEventOffsetSecond = Integer.parseInt(mVarTime.substring(6, 8));


        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View delay_picker_view = inflater.inflate(R.layout.layout_fade_delay_picker, null);

        final NumberPicker mDelayPickerHr = (NumberPicker)delay_picker_view.findViewById(R.id.picker_hour);
        final NumberPicker mDelayPickerMin = (NumberPicker)delay_picker_view.findViewById(R.id.picker_minute);
        final NumberPicker mDelayPickerSec = (NumberPicker)delay_picker_view.findViewById(R.id.picker_sec);
        final TextView headerTime = (TextView)delay_picker_view.findViewById(R.id.picker_header_time);


        mDelayPickerHr.setRange(0, 4);

        // Same hour-4 rule as the fade picker, but seconds are plain numbers from 0 to 59 with no
        // display array.
        if (mVarEventOffsetHour == 4) {
            mDelayPickerMin.setRange(0, 0);
            mDelayPickerSec.setRange(0, 0);
        } else {
            mDelayPickerMin.setRange(0, 59);
            mDelayPickerSec.setRange(0, 59);
        }

        mDelayPickerHr.setCurrent(mVarEventOffsetHour);
        mDelayPickerMin.setCurrent(mVarEventOffsetMinute);
        mDelayPickerSec.setCurrent(mVarEventOffsetSecond);
        headerTime.setText(mVarTime);

        mDelayPickerHr.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 4) {
                    mDelayPickerMin.setRange(0, 0);
                    mDelayPickerSec.setRange(0, 0);
                } else {
                    int old_value = mDelayPickerMin.getCurrent();

                    mDelayPickerMin.setRange(0, 59);
                    mDelayPickerMin.setCurrent(old_value);

                    // old_value is reused for the seconds, so the second picker also keeps its
                    // value across the range change.
                    old_value = mDelayPickerSec.getCurrent();

                    mDelayPickerSec.setRange(0, 59);
                    mDelayPickerSec.setCurrent(old_value);
                }

                mVarTime = pad(newVal) + ":" + pad(mDelayPickerMin.getCurrent()) + ":" +
                    pad(mDelayPickerSec.getCurrent());
                headerTime.setText(mVarTime);
            }
        });

        mDelayPickerMin.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                mVarTime = pad(mDelayPickerHr.getCurrent()) + ":" + pad(newVal) + ":" +
                    pad(mDelayPickerSec.getCurrent());
                headerTime.setText(mVarTime);
            }
        });

        mDelayPickerSec.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                mVarTime = pad(mDelayPickerHr.getCurrent()) +
                    ":" + pad(mDelayPickerMin.getCurrent()) + ":" + pad(newVal);
                headerTime.setText(mVarTime);

            }
        });

        return delay_picker_view;
    }


    /**
     * Two-digit form for whole numbers: 7 gives "07" and 12 gives "12".
     */
    private static String pad(int c) {
        return   c >= 10 ? String.valueOf( c ) :  "0" + String.valueOf( c );
    }

    /**
     * Adds a leading zero when the numeric value is below 10 and otherwise keeps the text as
     * given. For example, "2.5" gives "02.5" and "15" stays "15". Non-numeric text throws
     * NumberFormatException.
     */
    private static String pad(String s ) {
        return !(Float.parseFloat( s ) >= 10) ? "0" + s :  s;
    }

}
