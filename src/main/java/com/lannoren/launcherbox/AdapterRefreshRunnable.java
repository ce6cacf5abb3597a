/*
 * Runnable that marks the store's online and local list adapters active and asks each non-null one
 * to redraw its rows, then requests garbage collection.
 */
package com.lannoren.launcherbox;

final class AdapterRefreshRunnable implements Runnable {
    private OSLWPubStore store;
    private final boolean active = true;

    AdapterRefreshRunnable(OSLWPubStore oslwpubstore) {
        store = oslwpubstore;
    }

    @Override
    public final void run() {
        // Each adapter is null-checked on its own, so a missing online adapter still lets the
        // local one refresh.
        if (store.onlineAdapter != null)
        {
            store.onlineAdapter.setActive(active);
            if (active)
            {
                store.onlineAdapter.notifyDataSetChanged();
            }
        }
        if (store.localAdapter != null)
        {
            store.localAdapter.setActive(active);
            if (active)
            {
                store.localAdapter.notifyDataSetChanged();
            }
        }
        System.gc();
    }
}
