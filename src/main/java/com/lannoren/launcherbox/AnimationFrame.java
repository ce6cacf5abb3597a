package com.lannoren.launcherbox;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

//AnimationFrame is one drawable part of a screenlet, read from a child tag of its section:
//x, y, w and h place it relative to the screenlet, "bmp" names its image in the package
public final class AnimationFrame
{
	private int type;
	private Rect rect;
	private Rect originalRect;
	private Drawable drawable;
	//every attribute of the tag, for the screenlets' own ones (showzero, min, max)
	private Hashtable attributes = new Hashtable();

	//the parser stands on the tag of this part
	public AnimationFrame(Screenlet parent, int type, XmlPullParser parser)
	{
		this.type = type;
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		// Each value is pixels or a percent of the screen, then scaled: "50%" of a 480 width at
		// scale 1.5 gives 360.
		int x = (int)(AppUtils.parseSize(getAttribute("x"), WallpaperEngine.screenWidth) * WallpaperEngine.scale);
		int y = (int)(AppUtils.parseSize(getAttribute("y"), WallpaperEngine.screenHeight) * WallpaperEngine.scale);
		int w = (int)(AppUtils.parseSize(getAttribute("w"), WallpaperEngine.screenWidth) * WallpaperEngine.scale);
		int h = (int)(AppUtils.parseSize(getAttribute("h"), WallpaperEngine.screenHeight) * WallpaperEngine.scale);
		this.rect = new Rect(x, y, x + w, y + h);
		// A separate copy, so setRect and changes to rect leave the loaded position intact.
		this.originalRect = new Rect(rect);
		String bmp = getAttribute("bmp");
		// Without "bmp" the frame has no drawable until setDrawable or setBitmap gives one.
		if (bmp != null)
		{
			drawable = parent.getHost().getDrawableStore().getDrawable(bmp);
			if (drawable == null)
			{
				// A named image that the store can't decode stops the whole load.
				throw new IllegalArgumentException("bitmap " + bmp + " not found");
			}
		}
	}

	public final int getType()
	{
		return type;
	}

	public final String getAttribute(String name)
	{
		return (String)attributes.get(name);
	}

	public final int getWidth()
	{
		return rect.width();
	}

	public final int getHeight()
	{
		return rect.height();
	}

	//the rect relative to the top left of the screenlet
	public final Rect getRect()
	{
		return rect;
	}

	public final void setRect(Rect r)
	{
		this.rect = r;
	}

	//a copy of the rect as loaded
	public final Rect getOriginalRect()
	{
		return new Rect(originalRect);
	}

	public final Drawable getDrawable()
	{
		return drawable;
	}

	public final void setDrawable(Drawable d)
	{
		this.drawable = d;
	}

	//called on each frame, so the drawable is kept while the bitmap stays the same
	public final void setBitmap(Bitmap b)
	{
		if (b == null)
		{
			drawable = null;
		}
		else if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable)drawable).getBitmap() != b)
		{
			// Wrapped again only when the bitmap changed, so an unchanged bitmap costs nothing per
			// frame.
			drawable = new BitmapDrawable(b);
		}
	}
}
