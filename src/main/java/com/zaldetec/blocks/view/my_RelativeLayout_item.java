/*
 * Same row bookkeeping as my_LinearLayout_item, but the rows are RelativeLayouts, still stacked in
 * a vertical LinearLayout, and there is no removal.
 */
package com.zaldetec.blocks.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class my_RelativeLayout_item {
    private LinearLayout mView = null;
    private Context mContext = null;
    private int mSel = 0;
    private ArrayList<RelativeLayout> mList = new ArrayList<RelativeLayout>();
    public my_RelativeLayout_item(Context context){
        mContext = context;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);

    }
    public void addItem(RelativeLayout item){
        mList.add(item);
        mView.addView(item);
    }
    public RelativeLayout getItem(int index){
        // There is no bounds check, so an index outside the list throws IndexOutOfBoundsException
        // from ArrayList.get.
        return mList.get(index);
    }
    public void SetSelItem(ScrollView sv,int index){
        this.mSel = index;
        int height = 0;
        // An index at or past the end sums every row, which scrolls to the bottom of the content.
        for (int i=0;i<mList.size();i++){
            if (i==index){
                break;
            }
            height +=mList.get(i).getHeight();

        }
        sv.scrollTo(0,height);

    }
    public int GetSelItem(){
        return mSel;
    }
    public int getCount(){
        return mList.size();
    }
    public LinearLayout getView(){
        return mView;
    }
}
