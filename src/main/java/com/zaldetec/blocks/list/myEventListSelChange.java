/*
 * Handles a row click in a ListView backed by myAdapter. It records the clicked position as the
 * selection, then recolors the shown rows so only the clicked one looks selected.
 */
package com.zaldetec.blocks.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetec.blocks.adapter.myAdapter;

public class myEventListSelChange implements AdapterView.OnItemClickListener
{
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		ListView lv = (ListView)adapterView;
		myAdapter adapter = (myAdapter)lv.getAdapter();
    	if (adapter == null) {return;}
    	adapter.SetSelItem(position);
		// The loop runs to the item count, but getChildAt returns null past the visible children,
		// so those indices are skipped. The clicked row is found by view identity, not by
		// position.
		for(int item=0; item<lv.getCount(); item++) {
			View viewCheck = lv.getChildAt(item);
			if (viewCheck == null) {continue;}
			if(viewCheck == view) {
				viewCheck.setBackgroundColor(adapter.GetItemSelColor());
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
}
