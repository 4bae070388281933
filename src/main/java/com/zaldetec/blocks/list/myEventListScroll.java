/*
 * Keeps the selected row of a myAdapter-backed ListView highlighted while it scrolls, and resets
 * the colors of the other rows as they come into view.
 */
package com.zaldetec.blocks.list;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetec.blocks.adapter.myAdapter;

public class myEventListScroll implements AbsListView.OnScrollListener {
	@Override
	public void onScroll(AbsListView view, int fvi, int vic, int ic) {
		ListView lv = (ListView)view;
		myAdapter adapter = (myAdapter)lv.getAdapter();
   		if (adapter == null) {return;}
   		int selItem = ((myAdapter)view.getAdapter()).GetSelItem();
		// Child indices count from the first visible row, so item + fvi is the adapter position.
		// With fvi 10 and selItem 12, child 2 gets the selected colors.
		for (int item = 0; item < vic; item++) {
			View viewCheck = lv.getChildAt(item);
			if (viewCheck == null) {continue;}
			if (item + fvi == selItem) {
				viewCheck.setBackgroundColor(adapter.GetItemSelColor());
				// Text color changes only when the selected and normal text colors differ, and
				// only for rows that are TextViews.
				if (adapter.GetSelItemTextColor() != adapter.GetItemTextColor()) {
					if (viewCheck instanceof TextView) {
						((TextView)viewCheck).setTextColor(adapter.GetSelItemTextColor());
					}
				}
			}
			else {
				viewCheck.setBackgroundColor(adapter.GetItemBackColor());
				if (adapter.GetSelItemTextColor() != adapter.GetItemTextColor()) {
					if (viewCheck instanceof TextView) {
						((TextView)viewCheck).setTextColor(adapter.GetItemTextColor());
					}
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1){
	}
}
