/*
 * Image view that draws a rounded outline over its image. The constructors run init, which reads
 * per-corner radius attributes from the RoundCornerImageView styleable. onDraw lets the base class
 * draw the image, then strokes a 2dp rounded rectangle with 10dp corners around the whole canvas.
 */
package com.zaldetec.blocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zaldetec.blocks.R;

public class ReleaseWorksImageView extends AppCompatImageView {
    private float width, height;
    private int radius;//默认圆角大小
    private int leftTopRadius;//左上角圆角
    private int rightTopRadius;//右上角圆角
    private int rightBottomRadius;//右下角圆角
    private int leftBottomRadius;//左下角圆角
    private int defaultRadius = 0; //默认值
    private Paint mOutline = new Paint();

    public ReleaseWorksImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ReleaseWorksImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public ReleaseWorksImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3以下版本关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        //获取圆角边值
        radius = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_radius, defaultRadius);
        leftTopRadius = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_top_radius, defaultRadius);
        rightTopRadius = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_top_radius, defaultRadius);
        rightBottomRadius = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_bottom_radius, defaultRadius);
        leftBottomRadius = array.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_bottom_radius, defaultRadius);

        // A corner that resolves to 0, whether unset or set to 0, takes the general radius; e.g.
        // radius 12px with only right_top_radius 4px gives 12, 4, 12, 12 for left-top, right-top,
        // right-bottom, left-bottom.
        if (defaultRadius == leftTopRadius) leftTopRadius = radius;
        if (defaultRadius == rightTopRadius) rightTopRadius = radius;
        if (defaultRadius == rightBottomRadius) rightBottomRadius = radius;
        if (defaultRadius == leftBottomRadius) leftBottomRadius = radius;
        array.recycle();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is cached after layout, since getWidth and getHeight return 0 before the view has
        // been laid out.
        width = getWidth();
        height = getHeight();
    }

    private void drawRect(Canvas canvas) {
        // The paint is reconfigured on every draw, and dp values are converted to pixels through
        // viewUtil.dp2px for the current context.
        mOutline.setAntiAlias(true);
        mOutline.setStrokeWidth(viewUtil.dp2px(getContext(), 2f));
        mOutline.setStyle(Paint.Style.STROKE);
        //设置画笔颜色
        mOutline.setColor(Color.rgb(250, 188, 166));
        int value = viewUtil.dp2px(getContext(), 10f);
        //矩形  left, top, right, bottom
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // 绘制矩形
        canvas.drawRoundRect(rect, value, value, mOutline);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws the image first so the outline is painted on top of it.
        super.onDraw(canvas);
        drawRect(canvas);
    }
}
