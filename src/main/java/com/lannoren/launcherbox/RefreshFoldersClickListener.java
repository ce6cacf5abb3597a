/*
 * View click handler that calls OSLWSelectPhotoFolder.finishSelection on its folder selection
 * screen; it starts no scan itself.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class RefreshFoldersClickListener implements View.OnClickListener {
	private OSLWSelectPhotoFolder folder;

	RefreshFoldersClickListener(OSLWSelectPhotoFolder folder) {
		this.folder = folder;
	}

	public final void onClick(View v) {
		OSLWSelectPhotoFolder.finishSelection(this.folder);
	}
}
