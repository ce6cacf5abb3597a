/*
 * Runnable that calls OSLWDetail.showThumbnail for its detail screen when run.
 */
package com.lannoren.launcherbox;

final class DetailUpdateTask implements Runnable {
    private OSLWDetail	detail;

    DetailUpdateTask(OSLWDetail detail) {
	this.detail = detail;
    }

    public final void run() {
	OSLWDetail.showThumbnail(this.detail);
    }
}
