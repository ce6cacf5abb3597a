/*
 * Runnable that calls reload on the detail activity, on whichever thread runs it.
 */
package com.lannoren.launcherbox;

final class DetailReloadTask implements Runnable {
    private OSLWDetail detail;

    DetailReloadTask(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void run() {
        detail.reload();
    }

}
