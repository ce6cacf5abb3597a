package com.lannoren.launcherbox;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

//Lists the photos of the chosen folders ("\n"-separated), or of every folder under a root when
//scanAll is set, grouped by folder and sorted by path
public final class ScriptRunner
{
	private static final String[] imageTypes = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};
	private Vector files = new Vector();
	private int next = 0;

	//mode is the photo source of the wallpaper, -1 for the folder scan
	public ScriptRunner(Context context, String folders, boolean scanAll, int mode)
	{
		// With scanAll, folders is one root scanned with its subfolders; otherwise each line is
		// one folder, not descended into.
		String[] dirs = scanAll ? new String[] {folders} : folders.split("\n");
		for (int i = 0; i < dirs.length; i++)
		{
			scan(new File(dirs[i].trim()), scanAll);
		}
		// Shuffled only for the wallpaper with photo_next_random 1; the folder scan keeps path
		// order.
		if (mode >= 0 && WallpaperEngine.photoNextRandom == 1)
		{
			Collections.shuffle(files);
		}
	}

	private void scan(File dir, boolean recurse)
	{
		File[] list = dir.listFiles();
		if (list == null)
		{
			return;
		}
		// Sorted, so files come in path order within each folder.
		Arrays.sort(list);
		for (int i = 0; i < list.length; i++)
		{
			String name = list[i].getName().toLowerCase();
			for (int t = 0; t < imageTypes.length; t++)
			{
				// Extensions compare in lower case, so "A.JPG" counts.
				if (list[i].isFile() && name.endsWith(imageTypes[t]))
				{
					files.add(list[i].getAbsolutePath());
					break;
				}
			}
		}
		// Subfolders come after the folder's own files; names starting with a dot are skipped.
		for (int i = 0; recurse && i < list.length; i++)
		{
			if (list[i].isDirectory() && !list[i].getName().startsWith("."))
			{
				scan(list[i], true);
			}
		}
	}

	public final synchronized int getCount()
	{
		return files.size();
	}

	//the next photo, or null after the last one
	public final synchronized String nextFile()
	{
		// Null once past the end, until rewind or release.
		return next < files.size() ? (String)files.get(next++) : null;
	}

	//starts again from the first photo
	final synchronized void rewind()
	{
		next = 0;
	}

	public final synchronized void release()
	{
		files.clear();
		next = 0;
	}
}
