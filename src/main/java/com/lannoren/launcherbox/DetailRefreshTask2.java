/*
 * Runnable that calls OSLWDetail.showDetail for its detail screen when run.
 */
package com.lannoren.launcherbox;

final class DetailRefreshTask2 implements Runnable {
	private OSLWDetail	detail;

	DetailRefreshTask2(OSLWDetail detail) {
		this.detail = detail;
	}

	public final void run() {
		OSLWDetail.showDetail(this.detail);
	}
}
