package com.lannoren.launcherbox;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

//The plain elements: "wallpaper" draws its <frame> items, "animator" shows one frame at a time
//and steps to the next on each update, "text" writes the value of its <label> in the package font
public class GenericElement extends Screenlet
{
	private int current = 0;
	private String text;
	private Paint textPaint;

	public GenericElement(String name)
	{
		super(name);
	}

	//a text paint from the size, color and font attributes of a tag
	final Paint readPaint(XmlPullParser parser)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Percent sizes are of the screen height, then scaled like frame positions.
		p.setTextSize(AppUtils.parseSize(parser.getAttributeValue(null, "size"), WallpaperEngine.screenHeight) * WallpaperEngine.scale);
		// parseColor throws on a missing or unknown colour; "#FF0000" and "red" work.
		p.setColor(Color.parseColor(parser.getAttributeValue(null, "color")));
		p.setTypeface(host.getFontStore().load(parser.getAttributeValue(null, "font")));
		return p;
	}

	@Override
	public boolean parseChild(String tag, XmlPullParser parser)
	{
		if ("frame".equalsIgnoreCase(tag))
		{
			addItem(new AnimationFrame(this, 0, parser));
			return true;
		}
		if ("label".equalsIgnoreCase(tag))
		{
			// A later label replaces an earlier one.
			text = parser.getAttributeValue(null, "value");
			textPaint = readPaint(parser);
			return true;
		}
		return false;
	}

	//writes s with its top left at x,y on the screen, wrapped at right, down to bottom
	final void drawText(Canvas c, String s, Paint p, int x, int y, int right, int bottom)
	{
		// ascent is negative, so this baseline puts the top of the text at y.
		float base = y - p.ascent();
		for (int start = 0; start < s.length() && base <= bottom; base += p.getFontSpacing())
		{
			int n = p.breakText(s, start, s.length(), true, right - x, null);
			// breakText gives 0 when not one character fits the width; stopping avoids looping
			// forever.
			if (n == 0)
			{
				break;
			}
			c.drawText(s, start, start + n, x, base, p);
			start += n;
		}
	}

	@Override
	public void draw(Canvas c, Paint p)
	{
		if (!"animator".equalsIgnoreCase(getType()))
		{
			super.draw(c, p);
		}
		else if (visible && getItemCount() > 0)
		{
			drawItem(getItem(current), c);
		}
		if (visible && text != null)
		{
			Rect r = getHitRect();
			drawText(c, text, textPaint, r.left, r.top, r.right, r.bottom);
		}
	}

	@Override
	public void update()
	{
		super.update();
		// Runs for every type: with 3 frames current goes 0, 1, 2, 0; with none it stays 0.
		if (++current >= getItemCount())
		{
			current = 0;
		}
	}
}
