/*
 * Draws a pill-shaped progress bar that doubles as a button: a grey track, a green fill clipped to
 * the progress share, and text centred over both. Each setter stores a value and queues a redraw
 * through postInvalidate.
 */
package com.zaldetec.blocks.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Button that shows download progress: a grey track filled green up to progress/max, with the
 * text centred on top. A click calls the OnProgressButtonClickListener. Setters may be called
 * from any thread.
 */
public class downButton extends View {
    private String mText = "";
    private int mProgress = 0;
    private int mMax = 100;
    private OnProgressButtonClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public interface OnProgressButtonClickListener {
        void onClickListener();
    }

    public downButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 scaled pixels, so the default follows the user's font scale; setTextSize later
        // replaces it with raw px.
        mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClickListener();
            }
        });
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        postInvalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    public void setMax(int max) {
        mMax = max;
        postInvalidate();
    }

    /** Text size in px. */
    public void setTextSize(int size) {
        mPaint.setTextSize(size);
        postInvalidate();
    }

    public void setInvalidate() {
        postInvalidate();
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener l) {
        mListener = l;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on press changes, since onDraw picks the darker grey while isPressed() is true.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(isPressed() ? Color.rgb(0xBB, 0xBB, 0xBB) : Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // Fill share clamped to 0..1, and a max of zero or less draws no fill. Example: progress
        // 30 of max 120 gives 0.25, so on a 400 px wide button the fill stops at x = 100.
        float p = mMax > 0 ? Math.max(0, Math.min(1f, mProgress / (float) mMax)) : 0;
        if (p > 0) {
            canvas.save();
            canvas.clipRect(0, 0, w * p, h);
            mPaint.setColor(Color.rgb(0x3C, 0xA5, 0x5C));
            canvas.drawRoundRect(mRect, r, r, mPaint);
            canvas.restore();
        }
        mPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent puts the middle of the
        // glyphs on the vertical centre.
        canvas.drawText(mText, w / 2, h / 2 - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
