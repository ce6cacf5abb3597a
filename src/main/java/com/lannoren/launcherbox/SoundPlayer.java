package com.lannoren.launcherbox;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Hashtable;

//The sounds of one unpacked wallpaper package, by file name
public final class SoundPlayer
{
	private String dir;
	/**
	 * At most 4 sounds play at once.
	 */
	SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private Hashtable ids = new Hashtable();

	public SoundPlayer(Context context, String dir)
	{
		this.dir = dir;
	}

	//the sound's id, or null when it can't be loaded
	public final Object loadSound(String file)
	{
		// The path is relative to the package folder; SoundPool returns 0 when the load fails.
		int id = pool.load(dir + "/" + file, 1);
		if (id == 0)
		{
			return null;
		}
		ids.put(file, Integer.valueOf(id));
		return Integer.valueOf(id);
	}

	public final void play(String file, int repeat, float volume)
	{
		Integer id = (Integer)ids.get(file);
		if (id == null)
		{
			// Loaded on first use and cached; a failed load is tried again on each play.
			id = (Integer)loadSound(file);
		}
		if (id != null)
		{
			// repeat is SoundPool's loop count: 0 plays once, -1 loops until stopped.
			pool.play(id.intValue(), volume, volume, 1, repeat, 1f);
		}
	}

	public final int getCount()
	{
		return ids.size();
	}

	public final void release()
	{
		// The pool can't be used after release.
		pool.release();
		ids.clear();
	}
}
