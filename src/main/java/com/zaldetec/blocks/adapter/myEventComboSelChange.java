package com.zaldetec.blocks.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener that records the chosen item in its myAdapter (read by GetSelItem()).
 */
public class myEventComboSelChange implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() instanceof myAdapter) {
            myAdapter adapter = (myAdapter) parent.getAdapter();
            adapter.SetSelItem(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
