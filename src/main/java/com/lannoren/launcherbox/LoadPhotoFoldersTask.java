/*
 * Builds the list of photo folders for the folder selection screen. On the first run it walks the
 * files a ScriptRunner yields under external storage and groups consecutive files by parent folder
 * into PhotoFolder entries, each holding a file count and its most recently modified file, stored
 * in the static photoList. Later runs keep that list and only reset each entry's selected flag
 * from the newline-separated WallpaperEngine.photoFolder. Either way ScanDoneTask is then run on
 * the UI thread.
 */
package com.lannoren.launcherbox;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

final class LoadPhotoFoldersTask implements Runnable {
	final OSLWSelectPhotoFolder folder;

	LoadPhotoFoldersTask(OSLWSelectPhotoFolder folder) {
		this.folder = folder;
	}

	public final void run() {
		try {
			if (OSLWSelectPhotoFolder.photoList == null) {
				// Previously chosen folders, one path per line, used to preselect the new entries.
				this.folder.photoItems = new Vector<String>();
				String[] temp = WallpaperEngine.photoFolder.split("\n");
				for (int i = 0; i < temp.length; i++)
					this.folder.photoItems.add(temp[i]);
				OSLWSelectPhotoFolder.photoList = new ArrayList<PhotoFolder>();
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				ScriptRunner runner = new ScriptRunner(this.folder, root, true, -1);
				int size = runner.getCount();
				// The dialog counts files, not folders.
				this.folder.progressDialog.setMax(size);
				
				long mostrecent = 0;
				String recentpath = "";
				String lastFolder = "";
				int count = 0;
				for (int i = 0; i < size; i++) {
					// On cancel the loop stops, so folders completed so far stay in photoList
					// while the folder in progress is not added.
					if (this.folder.scanCancelled)
						break;

					this.folder.progressDialog.setProgress(i);

					String path = runner.nextFile();
					if (path != null) {
						File file = new File(path);
						String currentFolder = file.getParent();
						// Grouping relies on the runner returning each folder's files one after
						// another; a folder that reappears later becomes a second entry.
						if (lastFolder.length() > 0 && !currentFolder.equals(lastFolder)) {
							// a new folder is encountered, add previous one
							// to photoList

							PhotoFolder item = new PhotoFolder(lastFolder, count, mostrecent, recentpath);
							item.setSelected(this.folder.photoItems.contains(lastFolder));
							OSLWSelectPhotoFolder.photoList.add(item);

							recentpath = file.getAbsolutePath();
							mostrecent = file.lastModified();
							lastFolder = currentFolder;
							count = 1;
						} else {
							// The first file sets mostrecent and lastFolder, so with files a/1,
							// a/2, b/1 the loop adds (a, 2) when b/1 arrives and then adds (b, 1)
							// at the last index.
							count++;
							if (mostrecent == 0) {
								recentpath = file.getAbsolutePath();
								mostrecent = file.lastModified();
								lastFolder = currentFolder;
							} else {
								// Only a strictly newer file replaces the recorded one, so on
								// equal times the earlier file is kept.
								if (file.lastModified() > mostrecent) {
									recentpath = file.getAbsolutePath();
									mostrecent = file.lastModified();
									lastFolder = currentFolder;
								}
							}
						}

						// The last folder has no following folder to trigger its addition, so it
						// is added when the final index is reached.
						if (i + 1 == size) {
							PhotoFolder item = new PhotoFolder(lastFolder, count, mostrecent, recentpath);
							item.setSelected(this.folder.photoItems.contains(lastFolder));
							OSLWSelectPhotoFolder.photoList.add(item);
						}
					}
				}
				runner.release();
			} else {
				String[] temp = null;
				Vector<String> selections = new Vector<String>();
				// A null or empty setting leaves selections empty, so every cached entry ends up
				// deselected.
				if (WallpaperEngine.photoFolder != null && WallpaperEngine.photoFolder.length() > 0)
					temp = WallpaperEngine.photoFolder.split("\n");
				if (temp != null) {
					for (int i = 0; i < temp.length; i++)
						selections.add(temp[i]);
				}
				for (int i = 0; i < OSLWSelectPhotoFolder.photoList.size(); i++) {
					PhotoFolder item = (PhotoFolder) OSLWSelectPhotoFolder.photoList.get(i);
					item.setSelected(selections.contains(item.getPath()));
				}
			}
			this.folder.runOnUiThread(new ScanDoneTask(this));
		} catch (Exception e) {
			// A partial list is dropped, so the next run scans again.
			OSLWSelectPhotoFolder.photoList = null;
			this.folder.progressDialog.dismiss();
		}
	}
}
