package com.draranor.globals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * Hides the keyboard whenever the given view (a screen's root) is touched outside an input
     * field.
     */
    public static void HideSoftKeyboard(View view, final Activity activity) {
        if (view instanceof EditText) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /** Font of the hints. */
    public static Typeface setFontLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /** Font of the input fields. */
    public static Typeface setFontReguler(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
