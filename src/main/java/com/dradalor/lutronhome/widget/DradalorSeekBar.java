/*
 * Seek-bar operations callers use without a concrete view: progress, tag, enabled state,
 * visibility, colours, a package-specific change listener, and automatic stepping started by
 * slowIncrease or slowDecrease and ended by stopAutoChange.
 */
package com.dradalor.lutronhome.widget;

import android.graphics.drawable.Drawable;

import com.dradalor.lutronhome.model.DradalorDomainObject;

public interface DradalorSeekBar {
	void setVisibility(int visibility);
	void setOnSeekBarChangeListener(final OnSeekBarChangeListener l);
	int getProgress();
	Object getTag ();
	void setTag (DradalorDomainObject obj);
	void setEnabled(boolean enabled);
	void setProgress(int progress);
	void setColors(Drawable drawable, int color1, int color2);
	void slowIncrease();
	void slowDecrease();
	void stopAutoChange();
	void setProgressDrawable(Drawable progressDrawable);
}
