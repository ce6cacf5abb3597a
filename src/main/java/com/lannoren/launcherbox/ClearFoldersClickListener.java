/*
 * Clears the static scanned folder list and the adapter's entries, then starts a scan; with the
 * list null, LoadPhotoFoldersTask does a full scan rather than only refreshing selections.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class ClearFoldersClickListener implements View.OnClickListener {
	private OSLWSelectPhotoFolder folder;

	ClearFoldersClickListener(OSLWSelectPhotoFolder folder) {
		this.folder = folder;
	}

	public final void onClick(View v) {
		OSLWSelectPhotoFolder.photoList = null;
		this.folder.photoAdapter.clear();
		this.folder.startScan();
	}
}
