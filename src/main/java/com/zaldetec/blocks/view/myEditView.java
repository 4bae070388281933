/*
 * An EditText that, for style 1 or 2, draws a frame over the normal text field after it has
 * rendered. Style 1 is a bottom line with short end ticks, style 2 is a rounded rectangle, and
 * both add a second stroke while the view has focus. onDraw first calls drawText, which measures
 * the text with a StaticLayout, stores a vertical offset in mLayoutTop and translates the canvas.
 * The chosen drawStyle method then undoes that translation before drawing. Any other mStyle,
 * including the default 0, leaves the field undecorated.
 */
package com.zaldetec.blocks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class myEditView extends EditText  {
    public static int edit_style1 = 1;
    public static int edit_style2 = 2;
    /**
     * One paint is shared by both styles, so setBottomColor and setRectColor change the same
     * color.
     */
    private Paint paint_rect = new Paint();
    /**
     * Carries the vertical offset from drawText to the drawStyle methods within a single onDraw
     * call, and is reset to 0 after use.
     */
    private int mLayoutTop = 0;
    private int mStyle = 0;
    public myEditView(Context context) {
        super(context);
        init();
    }

    public myEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    void init(){
        paint_rect.setAntiAlias(true);
        paint_rect.setStrokeWidth(viewUtil.dp2px(this.getContext(),2));
        paint_rect.setStyle(Paint.Style.STROKE);
        paint_rect.setStrokeJoin(Paint.Join.BEVEL);
        paint_rect.setColor(Color.rgb(127, 127, 227));
    }
    public void setStyle(int type){
        this.mStyle = type;
    }
    public void setBottomColor(int color){
        //rgb(127, 127, 227)
        this.paint_rect.setColor(color);
    }
    public void setRectColor(int color){
        //rgb(127, 127, 227)
        this.paint_rect.setColor(color);
    }

    void drawStyle1(Canvas canvas){
        // Reverses the shift made by drawText (5 across, mLayoutTop down) and clears it, so the
        // frame uses the view's own coordinates, also when drawText computed top as 0.
        if (mLayoutTop >= 0){
            canvas.translate(-5,-1*mLayoutTop);
            mLayoutTop = 0;
        }
        int width = canvas.getWidth();
        // bl is the 1dp offset of the focus line, and jh is the 5dp height of the ticks at both
        // ends.
        int bl = viewUtil.dp2px(this.getContext(),1);
        int jh = viewUtil.dp2px(this.getContext(),5);
        // Adding the scroll offsets keeps the line at the visible bottom while the text scrolls
        // inside the field.
        int lx = this.getScrollX();
        int rx = lx + width;
        int ry = this.getScrollY()+canvas.getHeight();
        System.out.println("111111111111111aaccdd2:"+this.getScrollY()+
                ","+this.getHeight()+","+canvas.getHeight());
        canvas.drawLine(lx,ry-jh,
                lx,ry,this.paint_rect);
        canvas.drawLine(rx,ry-jh, rx,ry,this.paint_rect);
        canvas.drawLine(lx,ry,
                rx,ry,this.paint_rect);
        if (this.isFocused()){
            canvas.drawLine(lx,ry-bl,
                    rx,ry-bl,this.paint_rect);
        }

    }

    void drawStyle2(Canvas canvas){
        if (mLayoutTop >= 0){
            canvas.translate(-5,-1*mLayoutTop);
            mLayoutTop = 0;
        }
        int r = viewUtil.dp2px(this.getContext(),5);
        int bl = viewUtil.dp2px(this.getContext(),1);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int lx = this.getScrollX();
        int ly = 0+ this.getScrollY();
        int rx = width + this.getScrollX();
        int ry = height + this.getScrollY();
        canvas.drawRoundRect(new RectF(lx,ly,rx,ry), r, r, this.paint_rect);
        // A focused field gets an inner rectangle inset by 1dp, which makes the border look
        // thicker.
        if (this.isFocused()) {
            canvas.drawRoundRect(new RectF(lx+bl, ly+bl, rx-bl, ry-bl), r, r, this.paint_rect);
        }
    }


    private void drawText(Canvas canvas) {
        TextPaint textPaint =new TextPaint();
        textPaint.setColor( getCurrentTextColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(this.getTextSize());
        int gravity = this.getGravity();
        Layout.Alignment ltype = Layout.Alignment.ALIGN_NORMAL;
        // Gravity is compared for exact equality, so only these combinations select center
        // alignment. Values carrying other flags, such as START, fall back to ALIGN_NORMAL.
        if ( gravity == Gravity.CENTER
                || gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                || gravity == Gravity.CENTER
                || gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)){
            ltype = Layout.Alignment.ALIGN_CENTER;
        }
        if ( gravity == Gravity.RIGHT
                || gravity == (Gravity.TOP | Gravity.RIGHT)
                || gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)
                || gravity == (Gravity.BOTTOM | Gravity.RIGHT)){
            ltype = Layout.Alignment.ALIGN_OPPOSITE;
        }
        // The layout wraps at the canvas width and is used only to measure the text's height.
        // Nothing here draws it.
        StaticLayout myStaticLayout=new StaticLayout(this.getText(), textPaint, canvas.getWidth(), ltype, 1.0F, 0.0F, false);

        int top = 0;
        if ( gravity == Gravity.CENTER
                || gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)
                || gravity == Gravity.CENTER
                || gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)){
            // Centers vertically: canvas height 100 and text height 40 give top 30. Text taller
            // than the canvas clamps top to 0.
            top = (canvas.getHeight()-myStaticLayout.getHeight())/2;
            if (top < 0){
                top = 0;
            }
        }
        if ( gravity == Gravity.BOTTOM
                || gravity == (Gravity.BOTTOM | Gravity.LEFT)
                || gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                || gravity == (Gravity.BOTTOM | Gravity.RIGHT)){
            // Bottom gravity sets top to the free space above the text, which is 60 in the same
            // example.
            top = canvas.getHeight()-myStaticLayout.getHeight();
            if (top < 0){
                top = 0;
            }
        }
        this.mLayoutTop = top;
        // Moves the canvas 5 pixels right and top pixels down. drawStyle1 and drawStyle2 read
        // mLayoutTop to reverse exactly this shift.
        canvas.translate(5, top);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The text and cursor are rendered here, before drawText translates the canvas, so only
        // the frame drawn afterwards sees the translation.
        super.onDraw(canvas);
        if (this.mStyle == edit_style1){
            this.drawText(canvas);
            drawStyle1(canvas);
        }else if (this.mStyle == edit_style2){
            this.drawText(canvas);
            drawStyle2(canvas);
        }

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
