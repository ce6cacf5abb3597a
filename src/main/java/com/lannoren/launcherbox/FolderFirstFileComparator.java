package com.lannoren.launcherbox;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts the folder browser's entries: folders before files, each by name ignoring case.
 */
final class FolderFirstFileComparator implements Comparator<File> {

	FolderFirstFileComparator(OSLWSelectFolder folder) {
	}

	public final int compare(File a, File b) {
		// Folders first, then names ignoring case, so "b" comes before "C".
		if (a.isDirectory() != b.isDirectory())
			return a.isDirectory() ? -1 : 1;
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
