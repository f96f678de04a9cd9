/*
 * A SeekBar that resets its progress drawable to full alpha whenever its drawable state changes
 * while the bar is disabled. A disabled bar therefore keeps the same opacity as an enabled one.
 * The four constructors only pass their arguments on to SeekBar.
 */
package com.draranor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ProgreessBars extends SeekBar {
    public ProgreessBars(Context context) {
        super(context);
    }

    public ProgreessBars(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgreessBars(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor exists only from API 21, as the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgreessBars(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void drawableStateChanged() {
        // Runs first so the alpha set below is the last change applied to the drawable in this
        // state update.
        super.drawableStateChanged();
        // keep the progress drawable fully opaque while disabled
        Drawable d = getProgressDrawable();
        if (!isEnabled() && d != null)
            d.setAlpha(255);

    }
}
