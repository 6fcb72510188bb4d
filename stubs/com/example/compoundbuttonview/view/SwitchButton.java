/*
 * Stand-in for the third-party switch widget (no registry serves it): a plain toggle on
 * CompoundButton. A tap flips the checked state and reports it to the listener; the layout gives
 * its look through a state drawable.
 */
package com.example.compoundbuttonview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
