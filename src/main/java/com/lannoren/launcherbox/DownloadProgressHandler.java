/*
 * Turns download progress messages into updates of the detail screen's progress dialog; only
 * messages whose data has type 1000 are handled, and others are ignored.
 */
package com.lannoren.launcherbox;

import android.os.Handler;
import android.os.Message;

final class DownloadProgressHandler extends Handler {
	private OSLWDetail	detail;

	DownloadProgressHandler(OSLWDetail detail) {
		this.detail = detail;
	}

	public final void handleMessage(Message msg) {
		int type = msg.getData().getInt("type");
		switch (type) {
		case 1000:
			long total = msg.getData().getLong("total");
			long current = msg.getData().getLong("current");
			// For current 512 and total 2048 this gives 25; total must be nonzero, since the long
			// division throws on zero.
			int percent = (int) (100L * current / total);
			this.detail.progressDialog.setMessage(this.detail.getString(R.string.saving) + " " + current + "/" + total);
			this.detail.progressDialog.setProgress(percent);
			// At 100 percent the byte count shown is replaced by the installing message.
			if (percent >= 100)
				this.detail.progressDialog.setMessage(this.detail.getString(R.string.installing));
			break;
		}
	}
}
