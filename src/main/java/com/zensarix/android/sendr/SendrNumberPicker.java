/*
 * Adds no behaviour of its own; the two constructors let it be created in code and inflated from a
 * layout.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The display-time picker of fragment_compose_time_picker.
 */
public class SendrNumberPicker extends NumberPicker {

    public SendrNumberPicker(Context context) {
        super(context);
    }

    public SendrNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
