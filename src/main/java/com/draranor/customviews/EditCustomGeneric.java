package com.draranor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The code field of the verification dialog.
 */
public class EditCustomGeneric extends EditText {

    public EditCustomGeneric(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
