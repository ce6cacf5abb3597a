/*
 * Runnable whose run simply calls initStore on the held store.
 */
package com.lannoren.launcherbox;

final class StoreInitRunnable implements Runnable {
    private OSLWPubStore store;

    StoreInitRunnable(OSLWPubStore oslwpubstore) {
        store = oslwpubstore;
    }

    @Override
    public final void run() {
        store.initStore();
    }
}
