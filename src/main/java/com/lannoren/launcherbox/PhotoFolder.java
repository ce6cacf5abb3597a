/*
 * Describes one photo folder with its path, photo count, modification time and selection flag, and
 * builds a 128 by 128 thumbnail when constructed. The constructor loads the thumbnail image, fits
 * it into the box with AppUtils.fitRects, and draws it onto an RGB_565 bitmap with a white border.
 * It then recycles the loaded image. Out-of-memory and other failures are swallowed and leave the
 * thumbnail null.
 */
package com.lannoren.launcherbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Represents a folder on the SDCard that contains bitmap photos.
 */
@SuppressWarnings("nls")
public final class PhotoFolder {

  private String path;
  private Bitmap thumbnail;
  private int count;
  private long lastModified;
  private String thumbnailPath;
  private boolean selected;

  public PhotoFolder(String path, int count, long lastModified,
      String thumbnailPath) {

    this.path = path;
    this.count = count;
    this.lastModified = lastModified;
    this.thumbnailPath = thumbnailPath;
    try {
      Bitmap b=AppUtils.loadBitmap(thumbnailPath, 256,256, false);
      
      int boxw=128;
      int boxh=128;
     
      // The eight values returned are read below as a source rectangle followed by a destination
      // rectangle.
      int[] coords = AppUtils.fitRects(1, b.getWidth(), b.getHeight(), 
          boxw, boxh);
      
      thumbnail = Bitmap.createBitmap(boxw, boxh, Bitmap.Config.RGB_565);
      
      Canvas canvas = new Canvas(thumbnail);
      
     Paint paint = new Paint();
      paint.setDither(true);
      paint.setAntiAlias(true);
      // One paint serves both the photo and the border; the stroke style only affects the
      // rectangle, and half of the 10-pixel stroke falls outside the bitmap's edges.
      paint.setFilterBitmap(true);paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(10);
      paint.setColor(Color.WHITE);
      
      Rect src = new Rect(coords[0], coords[1], coords[2], coords[3]);
      Rect dst = new Rect(coords[4], coords[5], coords[6], coords[7]);
   
      canvas.drawBitmap(b, src, dst, paint);canvas.drawRect(0, 0, 128f,128f, paint);
      // The loaded image is no longer needed once it is drawn into the thumbnail.
      b.recycle();
    
    } catch (OutOfMemoryError e) {
    
    } catch (Exception e) {
      
    }

  };

  public void setSelected(boolean selected) {
    this.selected = selected;
  };
  public boolean getSelected() {
    return selected;
  }

  public String getPath() {
    return path;
  }

  public int getCount() {
    return count;
  }

  public long getLastModified() {
    return lastModified;
  }

  public Bitmap getThumbnail() {
    return thumbnail;
  }

}
