/*
 * Opens the context menu of the store's contextMenuView on any click of the view this listener is
 * attached to.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class StoreContextMenuListener implements View.OnClickListener {

    private OSLWPubStore m_Ctx;

    StoreContextMenuListener(OSLWPubStore ctx) {
        m_Ctx = ctx;
    }

    @Override
    public void onClick(View v) {
        m_Ctx.contextMenuView.showContextMenu();
    }

}
