package com.lannoren.launcherbox;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.CallLog;

import org.xmlpull.v1.XmlPullParser;

//The "eventnotifier" section: its frames show while there are unread messages (<event type="sms">)
//or missed calls (type="call"); its sound plays when their number grows
public final class NotificationIndicator extends GenericElement
{
	private static final Uri SMS = Uri.parse("content://sms");
	String type = "sms";
	int count;
	private UnreadCountObserver observer;

	public NotificationIndicator(String name)
	{
		super(name);
	}

	@Override
	public final boolean parseChild(String tag, XmlPullParser parser)
	{
		if ("event".equalsIgnoreCase(tag))
		{
			type = parser.getAttributeValue(null, "type");
			return type != null;
		}
		return super.parseChild(tag, parser);
	}

	private boolean isCall()
	{
		return "call".equalsIgnoreCase(type);
	}

	private int queryCount()
	{
		Cursor c = null;
		try {
			if (isCall())
				c = host.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
						CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?", new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, null);
			else
				c = host.getContext().getContentResolver().query(Uri.withAppendedPath(SMS, "inbox"), null, "read = ?", new String[] {"0"}, null);
			return c == null ? 0 : c.getCount();
		} catch (Exception e) {
			return 0;
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public final void onStart()
	{
		count = queryCount();
		observer = new UnreadCountObserver(this);
		host.getContext().getContentResolver().registerContentObserver(isCall() ? CallLog.Calls.CONTENT_URI : SMS, true, observer);
	}

	@Override
	public final void onStop()
	{
		if (observer != null)
			host.getContext().getContentResolver().unregisterContentObserver(observer);
	}

	//reads the count again and plays the sound when it grew
	@Override
	final void playSound()
	{
		int last = count;
		count = queryCount();
		if (count > last)
			super.playSound();
	}

	@Override
	public final void draw(Canvas c, Paint p)
	{
		if (count > 0)
			super.draw(c, p);
	}
}
