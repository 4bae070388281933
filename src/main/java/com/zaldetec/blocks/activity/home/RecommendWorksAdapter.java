/*
 * Row adapter that always inflates item_recommend_works and fills it from a WorksBean. The search,
 * newest and recommend pages shown here all use it. Text views get the nickname, work name, plays
 * and praise count, and images come through BmGlideUtils by URL. When there is no avatar URL, a
 * bundled portrait is used.
 */
package com.zaldetec.blocks.activity.home;

import android.content.Context;
import android.widget.ImageView;

import com.zaldetec.banner.imageloader.BmGlideUtils;
import com.zaldetec.blocks.R;
import com.zaldetec.view.adapter.CommonAdapter;
import com.zaldetec.view.adapter.ViewHolder;

import java.util.List;

public class RecommendWorksAdapter extends CommonAdapter<WorksBean> {

    private static final int layoutId=R.layout.item_recommend_works;
    public RecommendWorksAdapter(Context context,  List<WorksBean> datas) {
        // Callers pass only a context and data because the layout is fixed; the three pages pass
        // null data and supply rows later with setDatasAndNotify.
        super(context, R.layout.item_recommend_works, datas);
    }

    @Override
    protected void convert(ViewHolder holder, WorksBean bean, int position){
        // With a null holder nothing is bound, so the row keeps whatever it showed before.
        if(holder==null)return;
        holder.setText(R.id.tv_nickname,bean.nickname);
        holder.setText(R.id.tv_work_name,bean.works);
        holder.setText(R.id.tv_plays,bean.plays+"");
        holder.setText(R.id.tv_praise,bean.praiseCount+"");
        if(bean.imageUrl!=null&&bean.imageUrl.length()>0)
            BmGlideUtils.displayImage(mContext,bean.imageUrl,(ImageView)holder.getView(R.id.iv_game));
        if(bean.portraitUrl!=null&&bean.portraitUrl.length()>0)
            BmGlideUtils.displayImage(mContext,bean.portraitUrl,(ImageView)holder.getView(R.id.touxiang));
        else
            ((ImageView)holder.getView(R.id.touxiang)).setImageResource(R.drawable.my_headportrait);
    }
}
