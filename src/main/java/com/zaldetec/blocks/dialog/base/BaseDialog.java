package com.zaldetec.blocks.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog whose content comes from onCreateView(); setUiBeforShow() runs right after it, before
 * the dialog appears. The size is set in dp or as a share of the screen (width of the screen
 * width, height of mMaxHeight); an unset side wraps its content.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    /** Screen height in px. */
    protected float mMaxHeight;
    private DisplayMetrics mDm;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private Swing mShowAnim, mDismissAnim;
    private boolean mDismissing;
    private boolean mCreated;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mDm = context.getResources().getDisplayMetrics();
        mMaxHeight = mDm.heightPixels;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    public int dp2px(float dp) {
        return (int) (dp * mDm.density + 0.5f);
    }

    @SuppressWarnings("unchecked")
    public T widthDp(int dp) {
        mWidth = dp2px(dp);
        applySize();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T heightDp(int dp) {
        mHeight = dp2px(dp);
        applySize();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T widthScale(float scale) {
        mWidth = (int) (mDm.widthPixels * scale);
        applySize();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T heightScale(float scale) {
        mHeight = (int) (mMaxHeight * scale);
        applySize();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(Swing anim) {
        mShowAnim = anim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(Swing anim) {
        mDismissAnim = anim;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
        setUiBeforShow();
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp2px(8));
        getWindow().setBackgroundDrawable(bg);
        mCreated = true;
        applySize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDismissing = false;
        if (mShowAnim != null) mShowAnim.start(getWindow().getDecorView(), null);
    }

    @Override
    public void dismiss() {
        if (mDismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (mDismissing) return;
        mDismissing = true;
        mDismissAnim.start(getWindow().getDecorView(), new Runnable() {
            @Override
            public void run() {
                BaseDialog.super.dismiss();
            }
        });
    }

    // Installing the content resets a floating window to wrap, so the size is set after it; once
    // created it applies at once (heightDp() may come after show()).
    private void applySize() {
        if (mCreated) getWindow().setLayout(mWidth, mHeight);
    }
}
