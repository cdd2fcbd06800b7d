/*
 * Toggles a row's checked state on a long press and redraws the list so that the row shows the
 * change.
 */
package com.example.myapplication;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class ToggleItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ListView listView;
    public final ArrayAdapter adapter;

    public ToggleItemLongClickListener(ListView listView, ArrayAdapter arrayAdapter) {
        this.listView = listView;
        this.adapter = arrayAdapter;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        AbsListView absListView = this.listView;
        absListView.setItemChecked(position, !absListView.isItemChecked(position));
        // notifyDataSetChanged makes the adapter rebind its rows.
        this.adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no item click fires for the same touch.
        return true;
    }
}
