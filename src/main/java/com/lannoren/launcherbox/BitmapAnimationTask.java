package com.lannoren.launcherbox;

import android.graphics.Bitmap;

/**
 * Redraws the bitmap made from the photo's current frame every 100 ms until photo.animating turns
 * false, then draws it once with false and recycles it.
 */
final class BitmapAnimationTask implements Runnable {

    /** The photo. */
    private PhotoElement photo;
    
    /**
     * Instantiates a new bitmap animation task.
     * 
     * @param screenlet the photo
     */
    BitmapAnimationTask(PhotoElement screenlet) {
	super();
	this.photo = screenlet;
    } // BitmapAnimationTask
    
    @Override
    public final void run() {
	Bitmap newBitmap = Bitmap.createBitmap(photo.bitmaps[photo.currentIndex]);

	if (newBitmap != null) {
	    while (photo.animating) {
		photo.drawBitmap(newBitmap, true);
		try {
		    Thread.sleep(100);
		} catch (Exception ex) {
		} // catch
	    } // while

	    photo.drawBitmap(newBitmap, false);
	    newBitmap.recycle();
	}
    }
}
