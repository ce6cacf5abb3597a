/*
 * Long-press handler that records the pressed item's key and name on the store, then opens the
 * list's context menu. Returning true marks the long press as handled.
 */
package com.lannoren.launcherbox;

import android.view.View;
import android.widget.AdapterView;

final class StoreItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private OSLWMyStore store;

    StoreItemLongClickListener(OSLWMyStore lwpstore) {
        store = lwpstore;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        store.selectedKey = ((StoreItem) store.adapter.getItem(position)).getKey();
        store.selectedName = ((StoreItem) store.adapter.getItem(position)).getName();
        store.getListView().showContextMenu();
        return true;
    }
}
