/*
 * Keeps a vertical LinearLayout of row layouts alongside a list of the same rows. This lets rows
 * be found by index, removed, and scrolled to inside a ScrollView that hosts getView(). The list
 * and the container's children stay in the same order as long as rows are added and removed only
 * through addItem and delItem.
 */
package com.zaldetec.blocks.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class my_LinearLayout_item {
    private LinearLayout mView = null;
    private Context mContext = null;
    private int mSel = 0;
    private ArrayList<LinearLayout> mList = new ArrayList<LinearLayout>();
    public my_LinearLayout_item(Context context){
        mContext = context;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);

    }
    public void addItem(LinearLayout item){
        mList.add(item);
        mView.addView(item);
    }
    public void delItem(ScrollView scrollview,int index){
        System.out.println("-----:"+"index="+index+","+mList.size());
        // Out-of-range indexes are ignored. The row is removed from the container before the list,
        // so the list lookup still finds it.
        if (index >=0 && index < mList.size()){
            mView.removeView(mList.get(index));
            mList.remove(index);
            scrollview.invalidate();
        }

    }
    public LinearLayout getItem(int index){
        // An index past the end is clamped to the last row, and an empty list returns null.
        if (index >= mList.size()){
            index = mList.size()-1;
        }
        if (mList.size() == 0){
            return null;
        }
        return mList.get(index);
    }
    public void SetSelItem(ScrollView sv,int index){
        this.mSel = index;
        int height = 0;
        // The scroll offset is the summed height of the rows before index: heights 100, 80 and 120
        // with index 2 give 180. Heights read 0 before layout.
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
