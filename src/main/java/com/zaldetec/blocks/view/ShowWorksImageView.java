package com.zaldetec.blocks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView for a work's cover with rounded corners. BORDER_RADIUS_DEFAULT is the corner radius
 * in dp (0 gives square corners); it is read at each draw.
 */
public class ShowWorksImageView extends AppCompatImageView {
    public int BORDER_RADIUS_DEFAULT = 10;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public ShowWorksImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = viewUtil.dp2px(getContext(), BORDER_RADIUS_DEFAULT);
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.addRoundRect(mRect, r, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
