/*
 * Binds each BannerBean to its image view by loading the icon URL with Glide, tied to the item
 * view's lifecycle.
 */
package com.zaldetec.blocks.adapter;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.zaldetec.banner.bean.BannerBean;

import java.util.List;

/**
 * Banner adapter showing each BannerBean's icon URL.
 */
public class myBannerAdapter extends BannerImageAdapter<BannerBean> {

    public myBannerAdapter(List<BannerBean> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerBean data, int position, int size) {
        Glide.with(holder.itemView).load(data.getIcon()).into(holder.imageView);
    }
}
