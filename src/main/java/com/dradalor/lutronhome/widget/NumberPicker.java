package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhomeplus.R;

/**
 * The app's own number picker: a "+" button, the current value and a "-" button stacked
 * vertically. The value runs from start to end of the range and wraps around at both ends.
 * With display values, the value shown is the entry at (current - start), so a picker set with
 * setRange(0, 62, seconds) holds an index into seconds.
 * Holding a button down keeps stepping until it is released.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * Notified after every change of the value made with the buttons.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	// Delay between steps while a button is held down, in milliseconds.
	private static final long REPEAT_DELAY = 150;

	/**
	 * Bound to the thread that builds the view, so the repeater runs there.
	 */
	private final Handler mHandler = new Handler();
	private final TextView mValueText;
	private final View mIncrementButton;
	private final View mDecrementButton;

	private int mStart;
	private int mEnd;
	private int mCurrent;
	private String[] mDisplayedValues;
	private OnChangedListener mListener;

	// Set while a button is held down; the repeater steps by this amount (+1 or -1).
	private int mRepeatStep;

	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			// A step of 0 means the button was released, so a run that slips through ends the
			// chain here.
			if (mRepeatStep != 0) {
				changeCurrent(mCurrent + mRepeatStep);
				// The first step comes from the post in startRepeating. Each run then queues the
				// next.
				mHandler.postDelayed(this, REPEAT_DELAY);
			}
		}
	};

	/**
	 * Used when the picker is inflated from XML, as in layout_fade_delay_picker. The range starts
	 * as 0 to 0.
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.layout_number_picker, this, true);

		mValueText = (TextView) findViewById(R.id.number_picker_value);
		mIncrementButton = findViewById(R.id.number_picker_increment);
		mDecrementButton = findViewById(R.id.number_picker_decrement);

		mIncrementButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(mCurrent + 1);
			}
		});
		mDecrementButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(mCurrent - 1);
			}
		});
		mIncrementButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startRepeating(1);
				// Returning true consumes the long click, so releasing the button does not also
				// fire onClick and step once more.
				return true;
			}
		});
		mDecrementButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startRepeating(-1);
				return true;
			}
		});

		// Lifting the finger (or losing the touch) ends a long-press repeat; the touch itself is
		// still handled by the button.
		OnTouchListener repeatStopper = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					stopRepeating();
				}
				// Returning false lets the button go on handling the touch, which its click and
				// long click need.
				return false;
			}
		};
		mIncrementButton.setOnTouchListener(repeatStopper);
		mDecrementButton.setOnTouchListener(repeatStopper);

		updateView();
	}

	/**
	 * Sets the range with the numbers themselves shown. The current value moves to start.
	 */
	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/**
	 * Sets the range and the strings shown for it; displayedValues[i] is shown for the value
	 * start + i, and null shows the numbers. The current value moves to start, so callers that
	 * want to keep it read it before and set it again after.
	 */
	public void setRange(int start, int end, String[] displayedValues) {
		mStart = start;
		mEnd = end;
		mDisplayedValues = displayedValues;
		mCurrent = start;
		updateView();
	}

	/**
	 * Sets the value without notifying the listener. A value outside the range is pulled to the
	 * nearer end.
	 */
	public void setCurrent(int current) {
		// This clamps, while the buttons wrap. With a range of 0 to 59, setCurrent(75) gives 59
		// and setCurrent(-3) gives 0.
		mCurrent = Math.max(mStart, Math.min(mEnd, current));
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mIncrementButton.setEnabled(enabled);
		mDecrementButton.setEnabled(enabled);
		mValueText.setEnabled(enabled);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeater so it does not keep stepping a picker that is no longer shown.
		stopRepeating();
		super.onDetachedFromWindow();
	}

	/**
	 * Steps to the given value, wrapping past either end to the other one, and tells the
	 * listener. For a range of 0 to 59, 60 becomes 0 and -1 becomes 59.
	 */
	private void changeCurrent(int current) {
		// This jumps to the other end, not by the overshoot; steps are only ever 1, so nothing is
		// lost.
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}

		int previous = mCurrent;
		mCurrent = current;
		updateView();

		// The listener only hears real changes. In a one-value range, the buttons never notify.
		if (mListener != null && previous != current) {
			mListener.onChanged(this, previous, current);
		}
	}

	/**
	 * Starts stepping by step (+1 or -1) every REPEAT_DELAY ms until stopRepeating.
	 */
	private void startRepeating(int step) {
		mRepeatStep = step;
		// Removing before posting keeps a single chain running if a new long press starts while
		// one is still repeating.
		mHandler.removeCallbacks(mRepeater);
		mHandler.post(mRepeater);
	}

	private void stopRepeating() {
		mRepeatStep = 0;
		mHandler.removeCallbacks(mRepeater);
	}

	private void updateView() {
		// The number itself is shown when there are fewer display values than the range holds.
		if (mDisplayedValues != null && mCurrent - mStart >= 0 && mCurrent - mStart < mDisplayedValues.length) {
			mValueText.setText(mDisplayedValues[mCurrent - mStart]);
		} else {
			mValueText.setText(String.valueOf(mCurrent));
		}
	}
}
