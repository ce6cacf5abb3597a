package com.lannoren.launcherbox;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

// The clock screenlet loads dial, hour and cover items.
// The hour item shows the bitmap mapped to the current hour.
public final class ClockScreenlet extends Screenlet
{
    private String timeFormat = "HHmmss";
    
    private String[] itemTypes = new String[]{"dial", "hour", "cover"};
    
    // Drawable resource keys mapped with their matching drawable resource filename
    private Hashtable<String, String> bitmapMap = new Hashtable<String, String>();

    // The target offset to GMT in minutes, the local one by default
    private int targetGmt = TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000/60;
    private int currentHour;
    // The local offset to GMT in minutes
    private int localGmt = targetGmt;
    // minutes added to the local time to get the target time
	private int gmtDelta = 0;
    
	// Construct a new ClockScreenlet instance and set its name
	public ClockScreenlet(String name)
	{
		super(name);
	}
	
	@Override
    public final void draw(Canvas canvas, Paint paint)
    {
    	if(super.visible)
    	{
    		int itemCount = super.getItemCount();

			// Hour is taken from the first two digits of HHmmss, giving 0 to 23.
			SimpleDateFormat dateFormat = new SimpleDateFormat(this.timeFormat, Locale.US);
			Calendar now = Calendar.getInstance();
			if (this.gmtDelta != 0) 
			{
				now.add(Calendar.MINUTE, this.gmtDelta);
			}
			this.currentHour = Integer.parseInt(
					dateFormat.format(now.getTime()).substring(0, 2)
					);
			for (int i = 0; i < itemCount; i++) 
			{
				AnimationFrame item = super.getItem(i);
				switch (item.getType()) 
				{
					case 1 :
						// Keys are unpadded, e.g. hour 7 looks up "7", not "07".
						String hourKey = String.valueOf(this.currentHour);
						Drawable hourIcon = host.getDrawableStore().getDrawable(this.bitmapMap.get(hourKey));
						item.setDrawable(hourIcon);
						super.drawItem(item, canvas);
						break;
					case 0 :
					case 2 :
						super.drawItem(item, canvas);
						break;
					default :
						break;
				}
			}
    	}
    }
    
    @Override
	public final boolean parseChild(String tag, XmlPullParser parser)
    {
    	try
    	{
			if ("bitmap".equalsIgnoreCase(tag))
			{
				String bitmapKey = parser.getAttributeValue(null, "key");
				String bitmapFile = parser.getAttributeValue(null, "bmp");
				AppUtils.log("set [" + bitmapKey + "]=" + bitmapFile);
				this.bitmapMap.put(bitmapKey, bitmapFile);
				return true;
			}
			else if ("gmt".equalsIgnoreCase(tag))
			{
				this.targetGmt = Integer.parseInt(parser.getAttributeValue(null, "value"));
				// Delta is target minus local in minutes; e.g. local 60 and target 540 gives +480.
				if (this.targetGmt > this.localGmt)
				{
					this.gmtDelta = this.targetGmt - this.localGmt;
				}
				else
				{
					if (this.localGmt > this.targetGmt)
					{
						this.gmtDelta = (this.localGmt - this.targetGmt) * -1;
					}
					else
					{
						this.gmtDelta = 0;
					}
				}
				return true;
			}
			else
			{
				int itemType = AppUtils.indexOf(tag, this.itemTypes);
				if (itemType >= 0) 
				{
					super.addItem(new AnimationFrame(this, itemType, parser));
					return true;
				}
			}
		} 
    	catch (Exception xmlError) 
		{
			Log.e("OSLW2.2.6", "SLHClock.initComponent() <" + tag + "> exception: " + xmlError.toString());
		}
        return false;
    }
}
