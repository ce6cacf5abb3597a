/*
 * Dialog button handler that runs the detail screen's loginTask on a new thread and shows an
 * indeterminate, cancelable progress dialog, kept in waitDialog so LoginResultTask can dismiss it.
 */
package com.lannoren.launcherbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class StartAccessClickListener implements DialogInterface.OnClickListener {
	private OSLWDetail	detail;

	StartAccessClickListener(OSLWDetail detail) {
		this.detail = detail;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Thread t = new Thread(null, detail.loginTask, "MagentoBackground");
		t.start();
		this.detail.waitDialog = ProgressDialog.show(this.detail, null, this.detail.getString(R.string.accessos), true, true);
	}
}
