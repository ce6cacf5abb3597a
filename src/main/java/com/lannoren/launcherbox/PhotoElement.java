package com.lannoren.launcherbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

//The "photo" section: a slideshow of the chosen folders' photos, each fitted into the element,
//brought in with one of the photo_transition kinds (1 fade, 2 slide from the left, 4 slide from
//the top, 8 grow from the centre), inside a photo_border wide frame of photo_frame_color
public final class PhotoElement extends GenericElement
{
	//the shown photo and the one before it
	Bitmap[] bitmaps = new Bitmap[2];
	/**
	 * Slot in bitmaps of the shown photo; the other slot holds the one before it.
	 */
	int currentIndex = 0;
	volatile boolean animating = false;
	//set by a touch with photo_touch_erase on: the photo thread brings the next photo at once
	volatile boolean skip = false;
	private Bitmap view;
	private int transition;
	private int progress;
	private Paint framePaint = new Paint();

	public PhotoElement(String name)
	{
		super(name);
	}

	//saveSettings grows the photo back by the border before it reads the bounds
	@Override
	public final void onStart()
	{
		// Shrinks the element by the border on each side, e.g. border 4 takes 8 pixels off the
		// width and the height.
		resize(-WallpaperEngine.photoBorder * 2, -WallpaperEngine.photoBorder * 2);
	}

	//loads the photo fitted into the element and runs the transition to it
	final void show(String path)
	{
		Bitmap b = AppUtils.loadBitmap(path, width, height, false);
		if (b == null)
		{
			return;
		}
		Bitmap fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// r holds the source rect, then the destination rect, each as left, top, right, bottom.
		int[] r = AppUtils.fitRects(2, b.getWidth(), b.getHeight(), width, height);
		new Canvas(fitted).drawBitmap(b, new Rect(r[0], r[1], r[2], r[3]), new Rect(r[4], r[5], r[6], r[7]), null);
		// The source isn't needed once it is copied into fitted.
		b.recycle();
		String[] kinds = WallpaperEngine.photoTransition.split(";");
		try {
			// photo_transition is a ";"-separated list with one kind picked per photo, e.g. "1;8"
			// gives fade or grow; an unreadable entry falls back to fade.
			transition = Integer.parseInt(kinds[(int)(Math.random() * kinds.length)].trim());
		} catch (Exception e) {
			transition = 1;
		}
		synchronized (this)
		{
			// Writes over the photo before last, so the shown photo becomes the old one of the
			// transition.
			int next = 1 - currentIndex;
			if (bitmaps[next] != null)
			{
				// Recycled under the lock, since drawBitmap reads the old slot while holding it.
				bitmaps[next].recycle();
			}
			bitmaps[next] = fitted;
			currentIndex = next;
			progress = 0;
			animating = true;
		}
		// Runs the animation on the calling thread, not a new one.
		new BitmapAnimationTask(this).run();
	}

	//one step of the transition to b (photo_transition_step of 255 each), or its end
	final synchronized void drawBitmap(Bitmap b, boolean inProgress)
	{
		if (view == null || view.getWidth() != b.getWidth() || view.getHeight() != b.getHeight())
		{
			view = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// E.g. step 32 reaches 255 after eight steps; the closing call jumps straight to 255.
		progress = inProgress ? Math.min(255, progress + WallpaperEngine.photoTransitionStep) : 255;
		float f = progress / 255f;
		Canvas c = new Canvas(view);
		// view is reused between steps, so it is cleared before the old photo is drawn under the
		// new one.
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		Bitmap old = bitmaps[1 - currentIndex];
		if (old != null && !old.isRecycled())
		{
			c.drawBitmap(old, 0, 0, null);
		}
		switch (transition)
		{
			case 2 :
				// Slides from fully off the left edge at f 0 to its place at f 1.
				c.drawBitmap(b, (f - 1) * b.getWidth(), 0, null);
				break;
			case 4 :
				c.drawBitmap(b, 0, (f - 1) * b.getHeight(), null);
				break;
			case 8 :
				// Grows about the centre from nothing to full size.
				c.scale(f, f, b.getWidth() / 2f, b.getHeight() / 2f);
				c.drawBitmap(b, 0, 0, null);
				break;
			default :
				// Fade, and any unknown kind, blends by alpha as progress rises.
				Paint p = new Paint();
				p.setAlpha(progress);
				c.drawBitmap(b, 0, 0, p);
		}
		if (progress >= 255)
		{
			animating = false;
		}
	}

	@Override
	public final boolean onTouchDown(int x, int y)
	{
		skip = (WallpaperEngine.photoTouchErase == 1);
		return skip;
	}

	@Override
	public final void draw(Canvas c, Paint p)
	{
		super.draw(c, p);
		synchronized (this)
		{
			if (visible && view != null)
			{
				Rect r = getHitRect();
				int border = WallpaperEngine.photoBorder;
				if (WallpaperEngine.photoFrame == 1 && border > 0)
				{
					framePaint.setColor(WallpaperEngine.photoFrameColor);
					// The frame is a filled rectangle, border pixels larger on each side; the
					// photo covers its middle.
					c.drawRect(r.left - border, r.top - border, r.right + border, r.bottom + border, framePaint);
				}
				c.drawBitmap(view, null, r, null);
			}
		}
	}
}
