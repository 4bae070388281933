/*
 * Binds one WorksBean to a list row whose layout id the caller supplies. The nickname, work name,
 * play count and praise count are set as text, and the cover and avatar images are fetched by URL
 * through BmGlideUtils. The counts are turned into strings by concatenation, so a value of 0 shows
 * as "0".
 */
package com.zaldetec.blocks.activity.home;

import android.content.Context;
import android.widget.ImageView;

import com.zaldetec.banner.imageloader.BmGlideUtils;
import com.zaldetec.blocks.R;
import com.zaldetec.view.adapter.CommonAdapter;
import com.zaldetec.view.adapter.ViewHolder;

import java.util.List;

public class NewestWorksAdapter extends CommonAdapter<WorksBean> {

    public NewestWorksAdapter(Context context, int layoutId, List<WorksBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, WorksBean bean, int position){
        holder.setText(R.id.tv_nickname,bean.nickname);
        holder.setText(R.id.tv_work_name,bean.works);
        holder.setText(R.id.tv_plays,bean.plays+"");
        holder.setText(R.id.tv_praise,bean.praiseCount+"");
        // The cover is loaded only for a non-null, non-empty URL; otherwise the cover view is left
        // as it is.
        if(bean.imageUrl!=null&&bean.imageUrl.length()>0)
            BmGlideUtils.displayImage(mContext,bean.imageUrl,(ImageView)holder.getView(R.id.iv_game));
        // The avatar always gets an image: the bundled default portrait stands in when the URL is
        // null or empty.
        if(bean.portraitUrl!=null&&bean.portraitUrl.length()>0)
            BmGlideUtils.displayImage(mContext,bean.portraitUrl,(ImageView)holder.getView(R.id.touxiang));
        else
            ((ImageView)holder.getView(R.id.touxiang)).setImageResource(R.drawable.my_headportrait);
    }
}
