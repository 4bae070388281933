/*
 * Static helpers that load an image from a path, drawable, bitmap, byte array or resource into an
 * ImageView with Glide. Every method first calls checkContext and returns without loading when it
 * reports the context unusable. The plain displayImage overloads, the placeholder overload, the
 * round variant and the two circle-avatar overloads that take a default image start from
 * getOptions. getOptions supplies a grey placeholder, a default error image and full disk caching.
 * The remaining methods call Glide with no options, so they get none of those defaults.
 */
package com.zaldetec.banner.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zaldetec.banner.utils.GlideRoundTransform;
import com.zaldetec.blocks.R;

/**
 * description：使用glide图片加载框架
 */
public class BmGlideUtils {

    public static void displayImage(Context context, String path, ImageView imageView) {
        // Returns early on a null context or a destroyed activity, so no request is started for a
        // screen that is already gone.
        if (checkContext(context)) return;
        Glide.with(context).load(path).apply(getOptions()).into(imageView);
    }
    public static void displayImage(Context context, Drawable drawable, ImageView imageView) {
        if (checkContext(context)) return;
        Glide.with(context).load(drawable).apply(getOptions()).into(imageView);
    }
    public static void displayImage(Context context, Bitmap bitmap, ImageView imageView) {
        if (checkContext(context)) return;
        Glide.with(context).load(bitmap).apply(getOptions()).into(imageView);
    }
    public static void displayNoapplyImage(Context context, String path, ImageView imageView) {
        if (checkContext(context)) return;
        // Skips getOptions, so no placeholder, error image or disk caching setting is applied;
        // displayBytesImage below behaves the same way.
        Glide.with(context).load(path).into(imageView);
    }
    public static void displayBytesImage(Context context, byte[] bytes, ImageView imageView) {
        if (checkContext(context)) return;
        Glide.with(context).load(bytes).into(imageView);
    }
    public static void displayImage(Context context, String path, ImageView imageView, @DrawableRes int resId) {
        if (checkContext(context)) return;
        // -1 means no default image: the request then uses no options at all, not even the
        // defaults from getOptions. Any other value replaces both the placeholder and the error
        // image from getOptions.
        if(resId==-1){
            Glide.with(context).load(path).into(imageView);
        }else{
            RequestOptions options = getOptions().placeholder(resId).error(resId);
            Glide.with(context).load(path).apply(options).into(imageView);
        }

    }

    /**
     * 加载图片，不使用动画
     */
    public static void displayDontAnimateImage(Context context, String path, ImageView imageView) {
        if (checkContext(context)) return;
        Glide.with(context).load(path).dontAnimate().into(imageView);
    }
    public static void displayCircleImage(Context context, @DrawableRes int resId, ImageView imageView) {
        if (checkContext(context)) return;
        // Loads a drawable resource cut to a circle, with no placeholder, error image or caching
        // options.
        Glide.with(context)
                .load(resId)
                .transform(new CircleCrop())
                .into(imageView);
    }
    public static void displayCircleImage(Context context, String path, ImageView imageView) {
        if (checkContext(context)) return;
        Glide.with(context)
                .load(path)
                .transform(new CircleCrop())
                .into(imageView);
    }
    /**
     *
     * 加载圆形头像
     */
    public static void displayCircleImage(Context context, String path, ImageView imageView,@DrawableRes int resId) {
        if (checkContext(context)) return;
        // CenterCrop first scales and crops the image to fill the view, then CircleCrop cuts it to
        // a circle; resId replaces both the default placeholder and the default error image.
        RequestOptions options = getOptions().placeholder(resId).error(resId).transform(new CenterCrop(),new CircleCrop());
        Glide.with(context).load(path).apply(options).into(imageView);
    }
    /**
     *
     * 加载圆形头像，fragment中使用
     */
    public static void displayCircleImage(Fragment fragment, String path, ImageView imageView,@DrawableRes int resId) {
        // fragment.getContext() is null once the fragment is detached, which makes checkContext
        // skip the load; Glide.with(fragment) ties the request to the fragment's lifecycle.
        if (checkContext(fragment.getContext())) return;
        RequestOptions options = getOptions().placeholder(resId).error(resId).transform(new CenterCrop(),new CircleCrop());
        Glide.with(fragment).load(path).apply(options).into(imageView);
    }
    public static void displayRoundImage(Context context, String path, ImageView imageView,int radius) {
        if (checkContext(context)) return;
        // radius is passed unchanged to GlideRoundTransform, and the default placeholder and error
        // image still apply.
        RequestOptions options = getOptions().transform(new GlideRoundTransform(radius));
        Glide.with(context).load(path).apply(options).into(imageView);
    }

    /**
     * Builds a new RequestOptions on every call, so a caller that adds a placeholder or transform
     * changes only its own copy.
     */
    public static RequestOptions getOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.icon_color_f4f4f4)//占位图
                .error(R.drawable.default_icon)//错误图
                .skipMemoryCache(false)//是否缓存到内存
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Returns true when loading must be skipped: for a null context, or for an activity that is
     * already destroyed. isDestroyed exists only from API 17, so on older systems, and for any
     * context that is not an activity, the result is false.
     */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }
}
