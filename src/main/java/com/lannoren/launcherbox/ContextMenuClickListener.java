/*
 * Click handler that closes the store's open popups first and then opens the context menu of its
 * menu view.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class ContextMenuClickListener implements android.view.View.OnClickListener {
    private OSLWPubStore store;

    ContextMenuClickListener(OSLWPubStore oslwpubstore) {
        store = oslwpubstore;
    }

    @Override
    public final void onClick(View view) {
        store.dismissPopups();
        store.menuView.showContextMenu();
    }
}
