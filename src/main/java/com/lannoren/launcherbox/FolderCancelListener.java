/*
 * When the dialog it is attached to is cancelled, OSLWSelectPhotoFolder.cancelScan is called;
 * LoadPhotoFoldersTask stops its loop once scanCancelled is set.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class FolderCancelListener implements DialogInterface.OnCancelListener {
	private OSLWSelectPhotoFolder folder;

	FolderCancelListener(OSLWSelectPhotoFolder folder) {
		this.folder = folder;
	}

	public final void onCancel(DialogInterface dialog) {
		OSLWSelectPhotoFolder.cancelScan(this.folder);
	}
}
