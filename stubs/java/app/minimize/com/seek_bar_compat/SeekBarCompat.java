/*
 * Stand-in for SeekBarCompat (app.minimize.com.seek_bar_compat), which no registry serves: a
 * SeekBar whose bar is drawn in two colours the code sets, the filled part and the track behind it.
 */
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

public class SeekBarCompat extends SeekBar {

    private final GradientDrawable track = new GradientDrawable();
    private final GradientDrawable fill = new GradientDrawable();

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayerDrawable bar = new LayerDrawable(new Drawable[]{track, new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        bar.setId(0, android.R.id.background);
        bar.setId(1, android.R.id.progress);
        setProgressDrawable(bar);
    }

    /** The colour of the filled part, up to the progress. */
    public void setProgressColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    /** The colour of the track behind the filled part. */
    public void setProgressBackgroundColor(int color) {
        track.setColor(color);
        invalidate();
    }
}
