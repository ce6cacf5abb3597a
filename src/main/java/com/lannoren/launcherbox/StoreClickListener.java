/*
 * Click handler whose only effect is to close any popups the store has open.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class StoreClickListener implements android.view.View.OnClickListener {
    private OSLWPubStore store;

    StoreClickListener(OSLWPubStore oslwpubstore) {
        store = oslwpubstore;
    }

    @Override
    public final void onClick(View view) {
        store.dismissPopups();
    }
}
