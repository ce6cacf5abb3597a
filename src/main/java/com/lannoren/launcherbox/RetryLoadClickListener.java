/*
 * Dialog button handler that reloads the current category and page into whichever adapter the
 * store reports as current, so a failed fetch can be retried.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class RetryLoadClickListener implements android.content.DialogInterface.OnClickListener {
    private OSLWPubStore store;

    RetryLoadClickListener(OSLWPubStore oslwpubstore) {
        store = oslwpubstore;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        store.loadItems(store.currentCategory, store.currentPage, store.getCurrentAdapter());
    }
}
