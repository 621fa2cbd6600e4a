/*
 * A SeekBar that can recolour its layered progress drawable and move its own progress
 * automatically. setColors and the colour constructors go through tileify, which tints the
 * background, progress and secondaryProgress layers and installs a rebuilt LayerDrawable.
 * setOnSeekBarChangeListener adapts the package's listener type to the platform one. slowIncrease
 * and slowDecrease start a SlowMover background task that moves progress by one step every 75 ms
 * while the shared continueAnimation flag stays true. stopAutoChange clears the flag, and the loop
 * ends at its next check.
 */
package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dradalor.lutronhome.model.DradalorDomainObject;

/**
 * SeekBar that also meets DradalorSeekBar, so callers can use it through that interface.
 */
public class HorizontalSeekBar extends SeekBar implements DradalorSeekBar {

    /**
     * Written on the calling thread and read by each SlowMover loop. While it is true, every
     * running mover keeps stepping.
     */
    private boolean continueAnimation;

    public HorizontalSeekBar(Context context) {
        this(context, null);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalSeekBar(Context context, Drawable d, int backgroundColor, int progressColor) {
        this(context);

        tileify(d, backgroundColor, progressColor);
    }

    public HorizontalSeekBar(Context context, int backgroundColor, int progressColor) {
        // No drawable is passed, so tileify recolours the bar's current progress drawable instead.
        this(context, null, backgroundColor, progressColor);
    }

    @Override
    public void setColors (Drawable d, int backgroundColor, int progressColor) {
        this.tileify(d, backgroundColor, progressColor);
    }

    private void tileify(Drawable drawable, int backgroundColor, int progressColor) {
        if (drawable == null) {
            drawable = getProgressDrawable();
        }

        // Only a LayerDrawable is recoloured; any other drawable, or none at all, leaves the bar
        // unchanged.
        if (drawable != null && drawable instanceof LayerDrawable) {
            LayerDrawable layerDraw = (LayerDrawable) drawable;

            int N = layerDraw.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[N];

            // Layers are matched by id. The background layer gets backgroundColor, and the
            // progress and secondaryProgress layers get progressColor, each in DARKEN mode, which
            // keeps the darker of filter and pixel per channel for opaque pixels. The filters
            // change the existing layer drawables in place.
            for (int i = 0; i < N; i++) {
                int id = layerDraw.getId(i);

                if (id == android.R.id.background) {
                    layerDraw.getDrawable(i).setColorFilter(backgroundColor, PorterDuff.Mode.DARKEN);
                    outDrawables[i] = layerDraw.getDrawable(i);
                }
                if (id == android.R.id.progress) {
                    layerDraw.getDrawable(i).setColorFilter(progressColor, PorterDuff.Mode.DARKEN);
                    outDrawables[i] = layerDraw.getDrawable(i);
                }
                if (id == android.R.id.secondaryProgress) {
                    layerDraw.getDrawable(i).setColorFilter(progressColor, PorterDuff.Mode.DARKEN);
                    outDrawables[i] = layerDraw.getDrawable(i);
                }
            }

            // A layer with any other id leaves a null slot, and the method returns without
            // installing a new drawable. The tints already applied to the matched layers stay in
            // effect. A drawable with only background and progress layers passes this check.
            for (Drawable outDrawable : outDrawables) {
                if (outDrawable == null) {
                    return;
                }
            }

            // The new LayerDrawable reuses the same layer objects. The ids are copied by index
            // because ProgressBar finds the layer to clip through android.R.id.progress.
            LayerDrawable newBg = new LayerDrawable(outDrawables);
            for (int i = 0; i < N; i++) {
                newBg.setId(i, layerDraw.getId(i));
            }

            super.setProgressDrawable(newBg);
        }
    }

    @Override
    public void setTag(DradalorDomainObject obj) {
        super.setTag(obj);
    }

    /**
     * Wraps the platform listener so callbacks hand over this view as a DradalorSeekBar.
     */
    @Override
    public void setOnSeekBarChangeListener(
            final com.dradalor.lutronhome.widget.OnSeekBarChangeListener l) {

        // A View holds a single listener, so this replaces any earlier one. The casts hold because
        // the platform passes this bar, which implements DradalorSeekBar. A null l throws on the
        // first callback.
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                l.onStopTrackingTouch((DradalorSeekBar)seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                l.onStartTrackingTouch((DradalorSeekBar)seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                l.onProgressChanged((DradalorSeekBar)seekBar, progress, fromUser);

            }

        });
    }

    @Override
    public void slowIncrease() {
        // Each call starts a new task that adds 1 per step until continueAnimation becomes false;
        // slowDecrease does the same with -1.
        SlowMover demoZoneLevelUpdater = new SlowMover(1);
        demoZoneLevelUpdater.execute();
        continueAnimation = true;
    }

    @Override
    public void slowDecrease() {
        SlowMover demoZoneLevelUpdater = new SlowMover(-1);
        demoZoneLevelUpdater.execute();
        continueAnimation = true;

    }

    @Override
    public void stopAutoChange() {
        continueAnimation = false;

    }

    private class SlowMover extends AsyncTask<Void, Void, Void>  {

        final int direction;
        public SlowMover(int direction) {
            this.direction = direction;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One step every 75 ms is about 13 steps a second, so going from 0 to 100 takes
            // roughly 7.5 s. ProgressBar clamps progress to the range 0 to max, so at either end
            // the loop keeps running in place until it is stopped.
            while (continueAnimation) {
                setProgress(getProgress() + direction);

                try {
                    Thread.sleep(75);
                } catch (InterruptedException e) {
                    // An interrupt is only logged. Clearing the flag is still the only way to end
                    // the loop.
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

}
