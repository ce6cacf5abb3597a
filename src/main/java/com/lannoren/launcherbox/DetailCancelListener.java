/*
 * When the dialog it is attached to is cancelled, for example with the back key, the pending
 * download is stopped through OSLWDetail.cancelDownload.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailCancelListener implements DialogInterface.OnCancelListener {
	private OSLWDetail detail;

	DetailCancelListener(OSLWDetail detail) {
		this.detail = detail;
	}

	public final void onCancel(DialogInterface dialog) {
		OSLWDetail.cancelDownload(this.detail);
	}
}
