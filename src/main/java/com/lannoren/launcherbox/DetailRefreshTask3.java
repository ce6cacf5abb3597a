/*
 * Runnable that calls refresh on the detail activity, on whichever thread runs it.
 */
package com.lannoren.launcherbox;

final class DetailRefreshTask3 implements Runnable {
    private OSLWDetail detail;

    DetailRefreshTask3(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void run() {
        detail.refresh();
    }
}
