/*
 * A spinner that paints one of four decorations after the standard spinner has drawn itself,
 * chosen by mStyle: a round-cornered frame with a filled down-pointing triangle, a slightly
 * rounded frame with a two-line arrow, a frame alone, or the triangle alone. init sets up three
 * paints, for the frame, the triangle fill and the arrow stroke, and the setters can change their
 * colors. onDraw passes each redraw to the matching drawStyle method. All sizes go through
 * viewUtil.dp2px, so the shapes scale with screen density.
 */
package com.zaldetec.blocks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class myComboView  extends androidx.appcompat.widget.AppCompatSpinner {
    public static int combo_style1 = 3;//圆角边框+小三角
    public static int combo_style2 = 4;//边框+箭头
    public static int combo_style3 = 5;//边框

    public static int combo_style4 = 6;//小三角
    private Paint paint_rect = new Paint();
    private Paint paint_san = new Paint();
    private Paint paint_jian = new Paint();
    /**
     * The default is the triangle-only decoration. Any value other than 3 to 6 makes onDraw add
     * nothing to the plain spinner.
     */
    private int mStyle = combo_style4;
    public myComboView(Context context) {
        super(context);
        init();
    }

    public myComboView(Context context, android.util.AttributeSet attrs) {
        super(context,attrs);
        init();
        System.out.println("==============:"+"attrs_"+attrs.toString());

    }
    /**
     * The frame and arrow paints are 2dp strokes. The triangle paint keeps the default fill style,
     * so its closed path is drawn solid.
     */
    void init(){
        paint_rect.setAntiAlias(true);
        paint_rect.setStrokeWidth(viewUtil.dp2px(this.getContext(),2));
        paint_rect.setStyle(Paint.Style.STROKE);
        paint_rect.setStrokeJoin(Paint.Join.BEVEL);
        paint_rect.setColor(Color.rgb(127, 127, 227));

        paint_san.setColor(Color.BLACK);

        //是画笔具有抗锯齿性
        paint_jian.setAntiAlias(true);
        //画笔宽度
        paint_jian.setStrokeWidth(viewUtil.dp2px(this.getContext(),2));
        //画笔风格是空心
        paint_jian.setStyle(Paint.Style.STROKE);
        //画笔遇到拐点，连接处为斜切
        paint_jian.setStrokeJoin(Paint.Join.BEVEL);

        paint_jian.setColor(Color.rgb(127, 127, 227));


    }

    /**
     * Takes effect on the next redraw, because nothing here calls invalidate.
     */
    public void setStyle(int type){
        this.mStyle = type;
    }

    public void setSanJiaoColor(int color){
        //BLACK
        this.paint_san.setColor(color);
    }
    public void setJianTouColor(int color){
        //rgb(127, 127, 227)
        this.paint_jian.setColor(color);
    }
    public void setRectColor(int color){
        //rgb(127, 127, 227)
        this.paint_rect.setColor(color);
    }

    void drawStyle1(Canvas canvas){

        // The corner radius is 30dp. It is reused below as the triangle's inset from the right
        // edge.
        int r = viewUtil.dp2px(this.getContext(),30);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int lx = 0;
        // Offsetting by getScrollY keeps the frame over the visible area when the view's content
        // is scrolled.
        int ly = 0+ this.getScrollY();
        int rx = width;
        int ry = height + this.getScrollY();
        canvas.drawRoundRect(new RectF(lx,ly,rx,ry), r, r, paint_rect);
        lx += r;

        int jw = viewUtil.dp2px(this.getContext(),10);
        int jh = viewUtil.dp2px(this.getContext(),6);
        Path path_san = new Path();
        // Draws a jw by jh triangle, centered on half the height and pointing down. For example,
        // width 300 at density 2 gives r 60, jw 20 and jh 12, and height 80 gives the points
        // (220,34), (240,34) and (230,46).
        path_san.moveTo(rx-lx-jw, height/2 -  jh/2);
        path_san.lineTo(rx-lx, height/2 - jh/2);
        path_san.lineTo(rx-lx-jw/2, height/2 + jh/2);
        path_san.close();
        canvas.drawPath(path_san, paint_san);
        System.out.println("=============:canvas");

    }

    void drawStyle2(Canvas canvas){

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int r = viewUtil.dp2px(this.getContext(),5);
        int lx = 0;
        int ly = 0+ this.getScrollY();
        int rx = width;
        int ry = height + this.getScrollY();
        canvas.drawRoundRect(new RectF(lx,ly,rx,ry), r, r, paint_rect);
        lx += r;

        // jw is half the 1dp size, rounded up, e.g. 2 at density 3. Each line's lower end goes jw
        // past the middle, so the two 2dp strokes overlap at the tip.
        int jw = (viewUtil.dp2px(this.getContext(),1)+1)/2;

        int jll = viewUtil.dp2px(this.getContext(),10);
        int jrr = viewUtil.dp2px(this.getContext(),6);

        // At density 3 and height 120, jll is 30, jrr is 18 and zz is the width minus 15. The
        // lines run from (zz-30,51) to (zz-13,71) and from (zz,51) to (zz-17,71).
        int zz = rx-lx;
        int xx = height/2+jrr/2+jw;
        canvas.drawLine(zz-jll,height/2 - jrr/2, zz-jll/2+jw, xx,paint_jian);
        canvas.drawLine(zz,height/2 - jrr/2, zz-jll/2-jw,xx, paint_jian);

    }

    void drawStyle3(Canvas canvas){

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int r = viewUtil.dp2px(this.getContext(),5);
        int lx = 0;
        int ly = 0+ this.getScrollY();
        int rx = width;
        int ry = height + this.getScrollY();
        canvas.drawRoundRect(new RectF(lx,ly,rx,ry), r, r, paint_rect);

    }
    void drawStyle4(Canvas canvas){

        // With no frame here, the triangle sits a fixed 10dp from the right edge instead of the
        // 30dp used by drawStyle1.
        int lx = viewUtil.dp2px(this.getContext(),10);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int jw = viewUtil.dp2px(this.getContext(),10);
        int jh = viewUtil.dp2px(this.getContext(),6);
        Path path_san = new Path();
        path_san.moveTo(width-lx-jw, height/2 -  jh/2);
        path_san.lineTo(width-lx, height/2 - jh/2);
        path_san.lineTo(width-lx-jw/2, height/2 + jh/2);
        path_san.close();
        canvas.drawPath(path_san, paint_san);

    }
    /*
     * 重写onDraw方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The spinner's own content is drawn first, so the decoration lands on top of it.
        super.onDraw(canvas);

        System.out.println("===========onDraw:"+this.mStyle);
        if (this.mStyle == combo_style1){
            drawStyle1(canvas);
        }else if (this.mStyle == combo_style2){
            drawStyle2(canvas);
        }else if (this.mStyle == combo_style3){
            drawStyle3(canvas);
        }else if (this.mStyle == combo_style4){
            drawStyle4(canvas);
        }


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
