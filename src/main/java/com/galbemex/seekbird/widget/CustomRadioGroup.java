/*
 * Adds no behaviour to RadioGroup; both constructors pass straight through, the second for layout
 * inflation.
 */
package com.galbemex.seekbird.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The album's picture/video tab group.
 */
public class CustomRadioGroup extends RadioGroup {

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
