/*
 * Thin facade over BmGlideUtils: each method passes its arguments unchanged to the BmGlideUtils
 * method of the same name. Callers therefore do not touch Glide directly. The context checks,
 * default options and transforms all happen in BmGlideUtils.
 */
package com.zaldetec.banner.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

/**
 * 图片加载工具类
 */

public class BmImageLoader {

    public static void displayImage(Context context, Bitmap bitmap, ImageView imageView) {
        BmGlideUtils.displayImage(context,bitmap,imageView);
    }
    public static void displayImage(Context context, String path, ImageView imageView) {
        BmGlideUtils.displayImage(context, path, imageView);
    }
    public static void displayNoapplyImage(Context context, String path, ImageView imageView) {
        BmGlideUtils.displayNoapplyImage(context, path, imageView);
    }
    public static void displayImage(Context context, String path, ImageView imageView,int defImage) {
        // A defImage of -1 loads with no options at all; any other value becomes both the
        // placeholder and the error image.
        BmGlideUtils.displayImage(context,path,imageView,defImage);
    }
    public static void displayCircleImage(Context context, @DrawableRes int resId, ImageView imageView) {
        BmGlideUtils.displayCircleImage(context, resId, imageView);
    }
    public static void displayCircleImage(Context context, String path, ImageView imageView) {
        BmGlideUtils.displayCircleImage(context, path, imageView);
    }
    public static void displayBytesImage(Context context, byte[] bytes, ImageView imageView) {
        BmGlideUtils.displayBytesImage(context, bytes, imageView);
    }
    public static void displayCircleImage(Context context, String path, ImageView imageView, @DrawableRes int resId) {
        BmGlideUtils.displayCircleImage(context, path, imageView,resId);
    }
    public static void displayCircleImage(Fragment fragment, String path, ImageView imageView, @DrawableRes int resId) {
        // The fragment form lets Glide follow the fragment's lifecycle; a detached fragment loads
        // nothing.
        BmGlideUtils.displayCircleImage(fragment, path, imageView,resId);
    }
    public static void displayRoundImage(Context context, String path, ImageView imageView,int radius) {
        BmGlideUtils.displayRoundImage(context,path,imageView,radius);
    }
    /**
     * 加载图片，不使用动画
     */
    public static void displayDontAnimateImage(Context context, String path, ImageView imageView) {
        BmGlideUtils.displayDontAnimateImage(context, path, imageView);

    }
}
