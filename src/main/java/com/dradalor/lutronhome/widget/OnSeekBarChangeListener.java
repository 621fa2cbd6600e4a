package com.dradalor.lutronhome.widget;

/**
 * Like the platform listener, but the callbacks receive a DradalorSeekBar.
 */
public interface OnSeekBarChangeListener {

    void onStopTrackingTouch(DradalorSeekBar seekBar);

    void onStartTrackingTouch(DradalorSeekBar seekBar);

    void onProgressChanged(DradalorSeekBar seekBar, int progress, boolean fromUser);
}
