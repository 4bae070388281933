/*
 * Static helpers for the custom views: dp-to-pixel conversion, a rounded colored background, and
 * image loading through Glide.
 */
package com.zaldetec.blocks.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class viewUtil {
    public static int dp2px(Context con,float dp){
        float scale  = con.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 2dp at density 2.75 gives
        // 5.5 + 0.5 = 6.
        return (int) (dp * scale + 0.5f);
    }
    public static void setCornerRadiusTop(View view,float radius, int bgc)
    {
        int r = dp2px(view.getContext(),radius);
        // Pads only the left and top by the radius, while the GradientDrawable rounds all four
        // corners.
        view.setPadding(r,r,0,0);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(r);
        gradientDrawable.setColor(bgc);
        view.setBackgroundDrawable(gradientDrawable);
    }
    public static void loadImg(String img_url,ImageView img){
        // Exceptions thrown while starting the Glide request are swallowed, leaving the image view
        // as it was.
        try {
            Glide.with(img.getContext()).load(img_url).dontAnimate().into(img);
        } catch (Throwable e) {
            // 加载失败时忽略
        }
    }

}
