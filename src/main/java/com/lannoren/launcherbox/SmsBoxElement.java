package com.lannoren.launcherbox;

import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Telephony;

import org.xmlpull.v1.XmlPullParser;

//The "smsbox" section: its frames, and the sender and body of the last SMS received while it
//runs, written at its <sender> and <body> places
public final class SmsBoxElement extends GenericElement
{
	String sender;
	String senderName;
	String messageBody;
	private Paint[] paints = new Paint[2];
	private Point[] places = new Point[2];
	private SmsReceiver receiver;

	public SmsBoxElement(String name)
	{
		super(name);
	}

	@Override
	public final boolean parseChild(String tag, XmlPullParser parser)
	{
		// Index 0 is <sender> and 1 is <body>; they fill the matching slots of places and paints.
		int i = AppUtils.indexOf(tag, new String[] {"sender", "body"});
		if (i < 0)
		{
			return super.parseChild(tag, parser);
		}
		// x is sized against the screen width, y against the screen height, both then multiplied
		// by the engine's scale.
		places[i] = new Point((int)(AppUtils.parseSize(parser.getAttributeValue(null, "x"), WallpaperEngine.screenWidth) * WallpaperEngine.scale),
				(int)(AppUtils.parseSize(parser.getAttributeValue(null, "y"), WallpaperEngine.screenHeight) * WallpaperEngine.scale));
		paints[i] = readPaint(parser);
		return true;
	}

	@Override
	public final void onStart()
	{
		receiver = new SmsReceiver(this);
		// Registered on start and removed on stop, so messages are caught only while the element
		// runs.
		host.getContext().registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}

	@Override
	public final void onStop()
	{
		try {
			// unregisterReceiver throws when the receiver isn't registered; that is ignored.
			host.getContext().unregisterReceiver(receiver);
		} catch (Exception e) {}
	}

	//a new message came: it is written from the next frame on, with the element's sound
	final void showMessage()
	{
		AppUtils.log("smsbox: new message from " + senderName);
		playSound();
	}

	@Override
	public final void draw(Canvas c, Paint p)
	{
		super.draw(c, p);
		// Nothing is written until the first message arrives.
		if (visible && messageBody != null)
		{
			Rect r = getHitRect();
			String[] texts = {senderName, messageBody};
			for (int i = 0; i < 2; i++)
			{
				// A part whose tag the section lacks has no paint and is not written.
				if (paints[i] != null)
				{
					// Places are offsets from the element's top-left corner.
					drawText(c, texts[i], paints[i], r.left + places[i].x, r.top + places[i].y, r.right, r.bottom);
				}
			}
		}
	}
}
