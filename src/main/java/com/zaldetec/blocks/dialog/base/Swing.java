package com.zaldetec.blocks.dialog.base;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * Slide animation for a dialog window. mode: 1 = swing in from the left, 2 = swing out to the
 * left, 3 = swing in from the bottom, 4 = swing out to the bottom. Odd modes fade in, even modes
 * fade out. duration is in milliseconds.
 */
public class Swing {
    private final int mode;
    private final long duration;

    public Swing(int mode, long duration) {
        this.mode = mode;
        this.duration = duration;
    }

    void start(View view, final Runnable endAction) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        boolean in = mode % 2 == 1;
        boolean vertical = mode >= 3;
        float far = vertical ? dm.heightPixels : -dm.widthPixels;
        view.animate().cancel();
        if (in) {
            view.setTranslationX(vertical ? 0 : far);
            view.setTranslationY(vertical ? far : 0);
            view.setAlpha(0f);
        }
        view.animate()
                .translationX(in || vertical ? 0 : far)
                .translationY(in || !vertical ? 0 : far)
                .alpha(in ? 1f : 0f)
                .setDuration(duration)
                .withEndAction(endAction)
                .start();
    }
}
