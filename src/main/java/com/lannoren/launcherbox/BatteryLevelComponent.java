/*
 * Draws a battery gauge screenlet from frames declared in its XML: a dial, up to three digit
 * images for the level, a percent sign, a cover and any number of level images. parseChild builds
 * the frames and the digit-to-bitmap map while tracking the largest digit frame size. onStart
 * registers a battery broadcast receiver and preloads the digit bitmaps at that size. draw then
 * picks the frames to paint from batteryStatus, batteryLevel and the hundreds, tens and ones
 * strings, and onStop unregisters the receiver.
 */
package com.lannoren.launcherbox;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.util.Log;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public final class BatteryLevelComponent extends Screenlet {
    private BroadcastReceiver            batteryReceiver;

    /**
     * The index in this array is the frame type given to an element of that name: 0 is the dial, 1
     * to 3 are the hundreds, tens and ones digits, 4 is the percent text and 5 is the cover; level
     * images take types from 6 upward.
     */
    private String[]                     imageKeys      =
				                        { "dial", "leveltext100", "leveltext10", "leveltext1", "leveltextpercent", "cover" };
    int                                  dialWidth;
    int                                  levelTextWidth;
    private int                          maxWidth;
    private int                          maxHeight;
    /**
     * Number of levelimage elements parsed; while charging, levelImageIndex wraps within this
     * count.
     */
    private int                          levelImageCount      = 0;
    private int                          levelImageIndex      = 0;
    /**
     * Time of the last level-image step while charging, compared against the 500 ms interval in
     * draw.
     */
    private long                         lastFrameTime        = 0;
    int                                  batteryStatus;
    int                                  batteryLevel;
    String                               ones                 = "0";
    String                               tens                 = "0";
    String                               hundreds             = "0";
    int                                  textPadding;
    /**
     * Maps digit keys such as "7" to bitmap file names taken from bitmap elements; drawDigit and
     * onStart look digits up here.
     */
    private Hashtable<String, String>    bitmapKeys           =
				                        new Hashtable<String, String>();

    public BatteryLevelComponent(String name) {
	super(name);
    }

    /**
     * Hides a "0" digit unless the frame has showzero="1" or the level exceeds levelRequired: with
     * batteryLevel 5 a tens digit of "0" is hidden because 5 > 10 fails, while at level 100 the
     * same tens "0" is drawn.
     */
    private void drawDigit(AnimationFrame frame, Canvas c, String digit, int levelRequired) {
	if (!"0".equalsIgnoreCase(digit) || "1".equalsIgnoreCase(frame.getAttribute("showzero")) || batteryLevel > levelRequired) {
	    frame.setBitmap(host.getDrawableStore().getBitmap(bitmapKeys.get(digit)));
	    drawItem(frame, c);
	}
    }

    @Override
    final public void onStart() {
	// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
	// state at once instead of waiting for the next change.
	batteryReceiver = new BatteryLevelReceiver(this);
	IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	host.getContext().registerReceiver(batteryReceiver, batteryFilter);
	// Preloads bitmaps for digits 0 to 9 at the largest digit frame size seen during parsing;
	// digits without a bitmap element are skipped.
	for (int i = 0; i < 10; i++) {
	    String key = String.valueOf(i);
	    String file = bitmapKeys.get(key);
	    if (file != null)
		getHost().getDrawableStore().loadBitmap(file, maxWidth, maxHeight);
	}
    }

    @Override
    final public void draw(Canvas c, Paint p) {
	if (visible) {
	    int size = getItemCount();
	    for (int i = 0; i < size; i++) {
		AnimationFrame frame = getItem(i);
		switch (frame.getType()) {
		// Dial, percent and cover frames are drawn without any condition on the level.
		case 0:
		case 4:
		case 5:
		    drawItem(frame, c);
		    break;
		case 1:
		    drawDigit(frame, c, hundreds, 100);
		    break;
		case 2:
		    drawDigit(frame, c, tens, 10);
		    break;
		case 3:
		    drawDigit(frame, c, ones, 1);
		    break;
		default:
		    // Only level images, types 6 and above, reach this branch.
		    int frameType = frame.getType();
		    // while charging, cycle through the level images every 500 ms
		    if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
			// The index steps at most once per 500 ms, so with three level images the frame drawn
			// cycles through types 6, 7, 8 and back to 6.
			if (System.currentTimeMillis() - lastFrameTime > 500) {
			    levelImageIndex++;
			    if (levelImageIndex >= levelImageCount)
				levelImageIndex = 0;
			    lastFrameTime = System.currentTimeMillis();
			}
			if (frameType == imageKeys.length + levelImageIndex) {
			    drawItem(frame, c);
			}
		    } else {
			// When not charging, every level image whose min..max range includes batteryLevel is
			// drawn, so overlapping ranges draw several images and gaps draw none.
			if (frameType >= imageKeys.length && frameType < imageKeys.length + levelImageCount) {
			    int min = Integer.parseInt(frame.getAttribute("min"));
			    int max = Integer.parseInt(frame.getAttribute("max"));
			    if (min <= batteryLevel && batteryLevel <= max) {
				drawItem(frame, c);
			    }
			}
		    }
		    break;
		}
	    }
	}
    }

    @Override
    public final boolean parseChild(String childName, XmlPullParser parser) {
	try {
	    // A bitmap element only records a key-to-file mapping and creates no frame.
	    if ("bitmap".equalsIgnoreCase(childName)) {
		String key = parser.getAttributeValue(null, "key");
		String file = parser.getAttributeValue(null, "bmp");
		bitmapKeys.put(key, file);
		return true;
	    } else {
		int frameType = AppUtils.indexOf(childName, imageKeys);
		if (frameType >= 0) {
		    AnimationFrame frame = new AnimationFrame(this, frameType, parser);
		    addItem(frame);
		    // Only digit frames feed maxWidth and maxHeight, the size onStart uses to load the
		    // digit bitmaps.
		    if (frameType >= 1 && frameType <= 3) {
			if (frame.getWidth() > maxWidth)
			    maxWidth = frame.getWidth();
			if (frame.getHeight() > maxHeight)
			    maxHeight = frame.getHeight();
		    }
		    return true;
		} else {
		    if ("levelimage".equalsIgnoreCase(childName)) {
			// Level images get consecutive types after the named keys, in document order.
			AnimationFrame frame = new AnimationFrame(this, imageKeys.length + this.levelImageCount, parser);
			this.addItem(frame);
			this.levelImageCount++;
			return true;
		    }
		}
	    }
	} catch (Exception e) {
	    // A parse failure is logged, and the child is reported as unhandled by returning false.
	    Log.e("OSLW2.2.6", "SLBatteryLevel.initComponent <" + childName + "> exception:" + e.toString());
	}
	return false;
    }

    @Override
    public final void onStop() {
	super.onStop();
	if (batteryReceiver != null) {
	    try {
		host.getContext().unregisterReceiver(batteryReceiver);
	    } catch (Exception e) {
		// suppress if not registered
	    }
	}
    }
}
