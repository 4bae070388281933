package com.zaldetec.blocks.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round user portrait on the home page.
 */
public class WorksPortraitImageView extends RoundImageView {

    public WorksPortraitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
