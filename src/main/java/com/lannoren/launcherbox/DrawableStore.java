package com.lannoren.launcherbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Enumeration;
import java.util.Hashtable;

//The images of one unpacked wallpaper package, loaded once by file name
public final class DrawableStore
{
	private Context context;
	private String dir;
	private Hashtable drawables = new Hashtable();

	public DrawableStore(Context context, String dir)
	{
		this.context = context;
		this.dir = dir;
	}

	//the image dir/file, or null for a null name or a file that can't be decoded
	public final synchronized Drawable getDrawable(String file)
	{
		if (file == null)
		{
			return null;
		}
		// Cached by file name: the first call decodes, later calls reuse the same drawable.
		BitmapDrawable d = (BitmapDrawable)drawables.get(file);
		if (d == null)
		{
			Bitmap b = BitmapFactory.decodeFile(dir + "/" + file);
			// A failed decode is not cached, so each call tries the file again.
			if (b == null)
			{
				return null;
			}
			d = new BitmapDrawable(context.getResources(), b);
			drawables.put(file, d);
		}
		return d;
	}

	public final Bitmap getBitmap(String file)
	{
		BitmapDrawable d = (BitmapDrawable)getDrawable(file);
		return d == null ? null : d.getBitmap();
	}

	//keeps the image scaled to w x h, so it is not scaled again on each draw
	public final synchronized void loadBitmap(String file, int w, int h)
	{
		// Sizes of zero or less are ignored; a success replaces the cached image.
		if (w > 0 && h > 0)
		{
			Bitmap b = AppUtils.loadBitmap(dir + "/" + file, w, h, true);
			if (b != null)
			{
				drawables.put(file, new BitmapDrawable(context.getResources(), b));
			}
		}
	}

	//an image made elsewhere, released with the others
	public final synchronized void put(String key, BitmapDrawable d)
	{
		drawables.put(key, d);
	}

	public final void finishLoading()
	{
		AppUtils.log("DrawableStore: " + drawables.size() + " images loaded from " + dir);
	}

	public final synchronized void release()
	{
		Enumeration e = drawables.elements();
		while (e.hasMoreElements())
		{
			((BitmapDrawable)e.nextElement()).getBitmap().recycle();
		}
		drawables.clear();
	}
}
