/*
 * Screenlet that draws dial, pointer and cover items, turning each pointer by the negative of
 * angle[0]. parseChild collects items and an optional center point. onStart falls back to the
 * middle of the screenlet, scales the center by the engine scale and registers the orientation
 * listener. draw rotates the canvas about that center for pointer items only. setScale keeps the
 * center in step with the size. onEnabledChanged and onStop unregister or re-register the same
 * listener.
 */
package com.lannoren.launcherbox;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import org.xmlpull.v1.XmlPullParser;

public final class SensorDialScreenlet extends Screenlet {
	
	//the pointer item rotates with the orientation sensor
	private String[] itemTypes = new String[]{"dial", "pointer", "cover"};
	
	//current angle of sensor
	float[] angle = new float[1];
	
	/**
	 * Null until onStart, so onEnabledChanged and onStop do nothing before the screenlet has
	 * started.
	 */
	private SensorManager sensorManager;
	/**
	 * -1 marks the center as unset; a center tag or the first dial rect sets it, and otherwise
	 * onStart uses half the width and height.
	 */
	private int centerX = - 1;
	private int centerY = - 1;
	
	/**
	 * Unscaled reference for setScale, so repeated calls scale from it instead of compounding;
	 * base 50 gives 100 at scale 2, then 150 at scale 3, not 300.
	 */
	private int baseX;
	private int baseY;
	
	public SensorDialScreenlet(String name)
	{
		super(name);
	}
	
	@Override
	public final void onStart()
	{
		if(centerX < 0 || centerY < 0)
		{
			//set the reference point of the dial in the center
			this.baseX = this.centerX = this.width/2;
			this.baseY = this.centerY = this.height/2;
		}
		// A center of 40 with engine scale 1.5 becomes 60 here.
		this.baseX = this.centerX = (int)(WallpaperEngine.scale * this.centerX);
		this.baseY = this.centerY =  (int)(WallpaperEngine.scale * this.centerY);
		//Set up orientation sensor
		sensorManager = (SensorManager)super.host.getContext().getSystemService("sensor");
		sensorManager.registerListener(sensorListener, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);	
	}
	
	@Override
    public final void draw(Canvas canvas, Paint paint) {
		if (super.visible) {
			int itemCount = super.getItemCount();

			for (int i = 0; i < itemCount; i++) {
				AnimationFrame currentFrame = super.getItem(i);
				switch (currentFrame.getType()) {
					case 0 :
					case 2 :
						super.drawItem(currentFrame, canvas);
						continue;

					case 1 :
						canvas.save();
						// With a fixed position the pivot is measured from that absolute point;
						// otherwise from the anchor plus the wallpaper offset, matching where
						// drawItem places the item.
						if (super.hasFixedPosition()) 
						{
                                canvas.rotate(-this.angle[0], 
                                		super.fixedPosition.x + this.centerX, 
                                		super.fixedPosition.y + this.centerY);
						} 
						else 
						{
                                canvas.rotate(-this.angle[0], 
                                		super.posX + this.centerX + WallpaperEngine.offsetX,
                                		super.posY + this.centerY + WallpaperEngine.offsetY);
						}
						super.drawItem(currentFrame, canvas);
						canvas.restore();
					// Type 1 falls through here after drawing; types 0, 1 and 2 are drawn.
					default :
						continue;
				}
			}
			return;
		}
		
	}
	
	@Override
	public final void onEnabledChanged(boolean isEnabled) {
		if (this.sensorManager != null) {
			if (isEnabled) {
				sensorManager.registerListener(sensorListener, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
			} else {
				sensorManager.unregisterListener(sensorListener);
			}
		}
	}
	
	@Override
	public final boolean setScale(float scale) {
		// The center moves only when the base class accepted the new size.
		if(super.setScale(scale))
		{
			//move the dial to the center and rotated around
			this.centerX = (int)(this.baseX*scale);
			this.centerY = (int)(this.baseY*scale);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public final boolean parseChild(String tag, XmlPullParser parser) {
		try {
			if ("center".equalsIgnoreCase(tag)) {
				this.baseX = this.centerX = Integer.parseInt(parser.getAttributeValue(null, "x"));
				this.baseY = this.centerY = Integer.parseInt(parser.getAttributeValue(null, "y"));
				return true;
			}
			int itemType = AppUtils.indexOf(tag, this.itemTypes);
			if (itemType >= 0) {
				AnimationFrame item = new AnimationFrame(this, itemType, parser);
				super.addItem(item);
				// A dial item sets the center only while it is still unset; a dial rect from 10,20
				// to 110,80 gives center 60,50.
				if (itemType == 0 && (this.centerX < 0 || this.centerY < 0)) 
				{
					Rect coords = item.getRect();
					this.baseX = this.centerX = ((coords.right - coords.left) / 2) + coords.left;
					this.baseY = this.centerY = ((coords.bottom - coords.top) / 2) + coords.top;
				}
				return true;
			}
		} catch (Exception e) {
		}
		// Reached on an unknown tag or on any parse exception, such as a non-numeric center
		// attribute; load then logs the tag and hides the screenlet.
		return false;
	}
	
	@Override
	public final void onStop() {
		if (this.sensorManager != null) {
			sensorManager.unregisterListener(this.sensorListener);
		}
	}
	
	/**
	 * The same instance is registered and unregistered, so unregisterListener removes exactly what
	 * registerListener added.
	 */
	private final SensorListener sensorListener = new DialSensorListener(this);

}
