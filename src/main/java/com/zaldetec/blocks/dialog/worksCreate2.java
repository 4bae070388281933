/*
 * Full-screen dialog offering close, learning, template and empty-project choices, each handled by
 * a listener passed to the constructor. The listeners are stored once and attached to their views
 * while onCreateView inflates the layout, so setUiBeforShow has nothing left to do.
 */
package com.zaldetec.blocks.dialog;

import android.content.Context;
import android.view.View;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.dialog.base.BaseDialog;
import com.zaldetec.blocks.dialog.base.Swing;

//新增项目界面
public class worksCreate2 extends BaseDialog<worksCreate2> {
    private View.OnClickListener onClickClose = null;
    private View.OnClickListener onClickLearning = null;
    private View.OnClickListener onClickTemplate = null;
    private View.OnClickListener onClickEmpty = null;

    public worksCreate2(Context context,
                        View.OnClickListener onClickListenerClose,
                        View.OnClickListener onClickListenerLearning,
                        View.OnClickListener onClickListenerTemplate,
                        View.OnClickListener onClickListenerEmpty
                ){
        super(context);
        onClickClose = onClickListenerClose;
        onClickLearning = onClickListenerLearning;
        onClickTemplate = onClickListenerTemplate;
        onClickEmpty = onClickListenerEmpty;
    }

    @Override
    public View onCreateView() {
        // Fills the whole available area and uses Swing animations for both showing and
        // dismissing.
        widthScale(1.0f);
        heightScale(1.0f);
        showAnim(new Swing(3, 300));
        dismissAnim(new Swing(4, 500));


        View inflate = View.inflate(mContext, R.layout.dialog_create_works_view2, null);
        View iv_close = inflate.findViewById(R.id.iv_close);
        //大布局
        View ll_learning = inflate.findViewById(R.id.ll_learning);
        View ll_template = inflate.findViewById(R.id.ll_template);
        View ll_empty = inflate.findViewById(R.id.ll_empty);

        iv_close.setOnClickListener(onClickClose);
        ll_learning.setOnClickListener(onClickLearning);
        ll_template.setOnClickListener(onClickTemplate);
        ll_empty.setOnClickListener(onClickEmpty);

        // Sizes a spacer view to the space left after 620 dp of fixed content. For example, with
        // mMaxHeight at 2000 px and 620 dp converting to 1860 px, the spacer gets 140 px.
        View v=inflate.findViewById(R.id.tv_fg3);
        v.getLayoutParams().height= (int) (mMaxHeight-dp2px(620));

        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }
}
