package com.lannoren.launcherbox;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog hands control to the activity picker's cancel handling.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
	private OSLWSelectActivity act;

	LoadCancelListener(OSLWSelectActivity act) {
		this.act = act;
	}

	public final void onCancel(DialogInterface dialog) {
		OSLWSelectActivity.cancelLoading(this.act);
	}
}
