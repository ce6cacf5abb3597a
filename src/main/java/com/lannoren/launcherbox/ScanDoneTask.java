package com.lannoren.launcherbox;

/**
 * Runs on the UI thread after a scan: closes the progress dialog and shows the folders found.
 */
final class ScanDoneTask implements Runnable {
	private LoadPhotoFoldersTask task;

	ScanDoneTask(LoadPhotoFoldersTask task) {
		this.task = task;
	}

	public final void run() {
		OSLWSelectPhotoFolder folder = this.task.folder;
		// Dismissed first; the list is then replaced by the scan's static photoList.
		folder.progressDialog.dismiss();
		// clear and addAll notify the list themselves.
		folder.photoAdapter.clear();
		folder.photoAdapter.addAll(OSLWSelectPhotoFolder.photoList);
	}
}
