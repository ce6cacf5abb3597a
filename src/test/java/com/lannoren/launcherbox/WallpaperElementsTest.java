/*
 * Builds one wallpaper package that holds each element type in its own cell of a 480x800 design,
 * with every image a solid colour. It runs the package through the service and engine, then reads
 * pixels from frames drawn into bitmaps. Each test calls start() first, which fixes the default
 * zone, writes a photo and its folder preference, installs the package as current and makes the
 * engine visible. stop() shuts down the engine and settings and restores the zone. Battery,
 * orientation, SMS and content-change events arrive through Robolectric shadows.
 */
package com.lannoren.launcherbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Every element type of oslw.xml drawn by the running wallpaper, and the digit rules of clocks and battery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperElementsTest
{
	/**
	 * Paired index by index with COLOURS: NAMES[i].png is drawn in COLOURS[i], so a sampled pixel
	 * tells which image was drawn.
	 */
	static final String[] NAMES = {"bg", "dial", "hand", "hr", "ex", "wd", "lvA", "lvB", "cp", "pt", "box", "ic", "anA", "anB"};
	static final int[] COLOURS = {0xff000080, 0xff808080, 0xffffff00, 0xff00ffff, 0xffff00ff, 0xffc04000, 0xff00c000,
		0xffc00000, 0xff404040, 0xffff8000, 0xff000040, 0xff8000ff, 0xff0080ff, 0xff80ff00};
	/**
	 * BG is the colour of bg.png, the full-screen background; a cell reading BG means its element
	 * drew nothing there.
	 */
	static final int BG = COLOURS[0], PHOTO = 0xffff0080;
	Application app = RuntimeEnvironment.getApplication();
	OSLWService svc;
	LwpEngine engine;
	WallpaperEngine settings;

	static int colour(String name)
	{
		// Two-character names starting with d are the digit images. Each gets an opaque colour of
		// (digit+1)*0x101820, so d0 is 0xff101820 and d9 is 0xffa0f140 with no carry past 24 bits.
		// Longer names such as dial are looked up in NAMES.
		return name.startsWith("d") && name.length() == 2 ? 0xff000000 | (name.charAt(1) - '0' + 1) * 0x101820 : COLOURS[AppUtils.indexOf(name, NAMES)];
	}

	static String el(String tag, int x, int y, int w, String attrs, String children)
	{
		// Every element gets h="100", so callers that need another height strip it afterwards, as
		// the background does.
		return "<" + tag + " x=\"" + x + "\" y=\"" + y + "\" w=\"" + w + "\" h=\"100\" " + attrs + ">" + children + "</" + tag + ">";
	}

	/** A part at x, 0 of w x 100 (bmp null: none). */
	static String fr(String tag, String bmp, int x, int w)
	{
		// Every part sits at y 0 and is 100 high, so a digit at x is sampled at x+25 and row 50 of
		// its element.
		return "<" + tag + (bmp == null ? "" : " bmp=\"" + bmp + ".png\"") + " x=\"" + x + "\" y=\"0\" w=\"" + w + "\" h=\"100\"/>";
	}

	static String digits()
	{
		// Maps keys 0 to 9 to d0.png to d9.png; clocks, calendar and battery pick their digit
		// images through these keys.
		String s = "";
		for (int i = 0; i < 10; i++)
			s += "<bitmap key=\"" + i + "\" bmp=\"d" + i + ".png\"/>";
		return s;
	}

	static String stamp(long ms)
	{
		// Local-time stamp in the form the countdown's expire attribute is given.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(ms));
	}

	/** A zone that keeps daylight saving time now, so a clock's gmt shift must count it. */
	static TimeZone summer()
	{
		TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
		// Falls back to a southern-hemisphere zone, whose daylight saving runs in the other half
		// of the year.
		return zone.inDaylightTime(new Date()) ? zone : TimeZone.getTimeZone("Australia/Sydney");
	}

	void start() throws Exception
	{
		// Set before anything reads the clock, so the digital clock's gmt="0" must undo a daylight
		// offset.
		TimeZone.setDefault(summer());
		File photos = new File(app.getExternalFilesDir(null), "pics");
		photos.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(photos, "p.png"));
		out.write(TestPackages.png(20, 20, PHOTO));
		out.close();
		// Points the photo element at a folder holding one 20x20 PHOTO-coloured image.
		app.getSharedPreferences("OSLW", 0).edit().putString("photo_folder", photos.getPath()).commit();
		Calendar now = Calendar.getInstance();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String pointer = "<pointer bmp=\"pt.png\" x=\"48\" y=\"10\" w=\"4\" h=\"40\"/>";
		// Cells: analogue clock at (0,0), digital clock at (100,0), hour clock at (300,0),
		// calendar at (0,100), battery at (150,100), compass at (350,100), sms box at (0,200),
		// event notifier at (200,200), photo at (300,200), animator, text, actor and controller on
		// row 300, and countdowns at (0,400) and (300,400). The first countdown expires 26h03m30s
		// ahead, so it reads 1 day 02:03 with 30 s of slack before its minute changes.
		String xml = "<oslw><screen w=\"480\" h=\"800\"/>"
			+ el("background", 0, 0, 480, "h=\"800\"", "<frame bmp=\"bg.png\" x=\"0\" y=\"0\" w=\"480\" h=\"800\"/>").replace("h=\"100\" ", "")
			+ el("analogueclock", 0, 0, 100, "", fr("dial", "dial", 0, 100) + "<mhand bmp=\"hand.png\" x=\"48\" y=\"10\" w=\"4\" h=\"40\"/>")
			+ el("digitalclock", 100, 0, 200, "", "<style value=\"24\"/><gmt value=\"0\"/>" + digits() + "<hour10 x=\"0\" y=\"0\" w=\"50\" h=\"100\" showzero=\"1\"/>"
				+ fr("hour1", null, 50, 50) + fr("minute1", null, 150, 50))
			+ el("hourclock", 300, 0, 100, "", "<gmt value=\"0\"/><bitmap key=\"" + utc.get(Calendar.HOUR_OF_DAY) + "\" bmp=\"hr.png\"/>" + fr("hour", null, 0, 100))
			+ el("calendar", 0, 100, 150, "", digits() + "<bitmap key=\"" + new SimpleDateFormat("EEE", Locale.US).format(now.getTime()).toLowerCase()
				+ "\" bmp=\"wd.png\"/>" + fr("dayofweek", null, 0, 50) + fr("dayofmonth1", null, 100, 50))
			+ el("battery", 150, 100, 200, "", digits() + fr("leveltext100", null, 0, 50) + fr("leveltext10", null, 50, 50) + fr("leveltext1", null, 100, 50)
				+ fr("levelimage", "lvA", 150, 50).replace("/>", " min=\"0\" max=\"50\"/>") + fr("levelimage", "lvB", 150, 50).replace("/>", " min=\"51\" max=\"100\"/>"))
			+ el("compass", 350, 100, 100, "", fr("dial", "cp", 0, 100) + pointer + fr("cover", "ex", 80, 20))
			+ el("smsbox", 0, 200, 200, "", fr("frame", "box", 0, 200) + "<sender x=\"0\" y=\"0\" size=\"20\" color=\"#ffffff\"/><body x=\"0\" y=\"40\" size=\"20\" color=\"#ffffff\"/>")
			+ el("eventnotifier", 200, 200, 100, "snd=\"ev.ogg,0,1.0\"", "<event type=\"sms\"/>" + fr("frame", "ic", 0, 100))
			+ el("photo", 300, 200, 100, "", "")
			+ el("animator", 0, 300, 100, "", fr("frame", "anA", 0, 100) + fr("frame", "anB", 0, 100))
			+ el("text", 100, 300, 200, "cf=\"1\"", "<label value=\"Hi\" size=\"40\" color=\"#ffffff\"/>")
			+ el("actor", 300, 300, 80, "", fr("frame", "anA", 0, 80))
			+ el("controller", 400, 300, 80, "", fr("frame", "anB", 0, 80))
			+ el("digitalclock", 0, 400, 300, "", digits() + fr("day10", null, 0, 50) + fr("day1", null, 50, 50) + fr("hour10", null, 100, 50)
				+ fr("hour1", null, 150, 50) + fr("minute10", null, 200, 50) + fr("minute1", null, 250, 50) + fr("expireimg", "ex", 0, 50)
				+ "<countdown expire=\"" + stamp(System.currentTimeMillis() + ((26 * 60 + 3) * 60 + 30) * 1000L) + "\"/>")
			+ el("digitalclock", 300, 400, 100, "", fr("expireimg", "ex", 0, 100) + "<countdown expire=\"" + stamp(System.currentTimeMillis() - 60000) + "\"/>")
			+ "</oslw>";
		List<Object> images = new ArrayList<Object>();
		for (int i = 0; i < 10; i++)
		{
			// Each image entry is a name followed by its colour, the pair form TestPackages.zip
			// reads.
			images.add("d" + i + ".png");
			images.add(colour("d" + i));
		}
		for (int i = 0; i < NAMES.length; i++)
		{
			images.add(NAMES[i] + ".png");
			images.add(COLOURS[i]);
		}
		// zip writes a PNG for every pair, so ev.ogg holds a transparent PNG; the test only checks
		// the path handed to the sound pool.
		images.add("ev.ogg");
		images.add(0);
		// init sets the static folder paths that install writes into, so it must come first.
		WallpaperEngine.init(app);
		TestPackages.install("e", true, xml, images.toArray());
		svc = Robolectric.buildService(OSLWService.class).create().get();
		settings = svc.getSettings();
		// The orientation sensor is registered before the engine exists, so the compass can find
		// it.
		shadowOf((SensorManager) svc.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		engine = (LwpEngine) svc.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onVisibilityChanged(true);
		// 0 means the package loaded; the service tests show the error codes.
		assertEquals(0, engine.code);
		// Sixteen elements in XML order; the tests below fetch the photo, sms box, animator and
		// text by their indexes 9, 7, 10 and 11.
		assertEquals(16, settings.elements.size());
	}

	Bitmap frame()
	{
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The bitmap matches the 480x800 surface, so design coordinates equal pixel coordinates.
		engine.draw(new Canvas(b));
		return b;
	}

	void battery(int level, int status)
	{
		// Scale 100 makes level a percentage. Status 3 is BatteryManager's discharging and 2 is
		// charging.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100).putExtra("status", status));
		// Runs the queued broadcast on the main looper so the receivers have seen it before the
		// next frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int lit(Bitmap b, int left, int top, int right, int bottom)
	{
		// Counts pure white pixels, the colour of every text in the package, inside [left,right) x
		// [top,bottom).
		int n = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				n += b.getPixel(x, y) == 0xffffffff ? 1 : 0;
		return n;
	}

	@After
	public void stop()
	{
		if (engine != null)
			engine.shutdown();
		if (settings != null)
			settings.close();
		// Undoes start()'s TimeZone.setDefault so later tests see the JVM's zone.
		TimeZone.setDefault(null);
	}

	@Test
	public void everyElementTypeDrawsItsState() throws Exception
	{
		start();
		PhotoElement photo = (PhotoElement) settings.elements.get(9);
		// The photo loads off the test thread; polls for up to 60 x 50 ms for its current bitmap.
		for (int wait = 0; wait < 60 && (photo.animating || photo.bitmaps[photo.currentIndex] == null); wait++)
			Thread.sleep(50);
		// 57% while discharging: the test expects hidden hundreds, d5, d7, and lvB from the 51-100
		// range.
		battery(57, 3);
		SensorManager sm = (SensorManager) svc.getSystemService(SensorManager.class);
		Bitmap before = frame();
		// Before any reading the needle points up: it spans x 398-402 and y 110-150, so (400,125)
		// hits it.
		assertEquals(colour("pt"), before.getPixel(400, 125));
		assertEquals(BG, before.getPixel(250, 250));
		// The sms box shows no white text before a message arrives.
		assertEquals(0, lit(before, 0, 200, 200, 300));
		// Fifteen readings at azimuth 90. Afterwards the needle lies left of the centre (375,150)
		// and the dial shows at (400,125).
		for (int i = 1; i <= 15; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {90, 0, 0}).setTimestamp(i * 20000000L).build());
		byte[] pdu = new java.math.BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu}));
		// Two inbox rows plus the change notice below give the event notifier an unread SMS, so it
		// shows ic and plays ev.ogg.
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), new BaseCursor()
		{
			public int getCount() { return 2; }
			public void close() {}
		});
		app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		shadowOf(Looper.getMainLooper()).idle();
		settings.setPlaying(false);
		Thread.sleep(300);
		Calendar now;
		Bitmap b;
		do
		{
			now = Calendar.getInstance();
			b = frame();
		} while (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
		// the digital clock shows gmt+0: its shift counts the zone's daylight saving time
		int hour = (now.get(Calendar.HOUR_OF_DAY) + 24 - summer().getOffset(now.getTimeInMillis()) / 3600000) % 24, minute = now.get(Calendar.MINUTE);
		// The minute hand turns 6 degrees a minute about the dial centre (50,50). The sample lies
		// 30 px along it, inside its 40 px length, so minute 15 samples (80,50).
		double a = Math.toRadians(minute * 6);
		assertEquals(colour("hand"), b.getPixel((int) Math.round(50 + 30 * Math.sin(a)), (int) Math.round(50 - 30 * Math.cos(a))));
		// hour10 has showzero="1", so an hour such as 07 still draws d0 at x 125.
		assertEquals(colour("d" + hour / 10), b.getPixel(125, 50));
		assertEquals(colour("d" + hour % 10), b.getPixel(175, 50));
		// minute1 has no higher minute digit beside it, so it is blank only when the whole minute
		// is 0; minute 30 still draws d0.
		assertEquals(minute == 0 ? BG : colour("d" + minute % 10), b.getPixel(275, 50));
		assertEquals(colour("hr"), b.getPixel(350, 50));
		assertEquals(colour("wd"), b.getPixel(25, 150));
		assertEquals(colour("d" + now.get(Calendar.DAY_OF_MONTH) % 10), b.getPixel(125, 150));
		// At 57% the leading hundreds digit is hidden and the background shows through.
		assertEquals(BG, b.getPixel(175, 150));
		assertEquals(colour("d5"), b.getPixel(225, 150));
		assertEquals(colour("d7"), b.getPixel(275, 150));
		assertEquals(colour("lvB"), b.getPixel(325, 150));
		assertEquals(colour("cp"), b.getPixel(400, 125));
		assertEquals(colour("pt"), b.getPixel(375, 150));
		assertEquals(colour("ex"), b.getPixel(440, 150));
		SmsBoxElement sms = (SmsBoxElement) settings.elements.get(7);
		assertEquals("+31641600986", sms.senderName);
		assertEquals("How are you?", sms.messageBody);
		assertTrue(lit(b, 0, 200, 200, 300) > 20);
		assertEquals(colour("ic"), b.getPixel(250, 250));
		assertTrue(shadowOf(settings.getSoundStore().pool).wasPathPlayed(WallpaperEngine.privateLwpDir + "/e/ev.ogg"));
		assertEquals(PHOTO, b.getPixel(350, 250));
		assertTrue(lit(b, 100, 300, 300, 400) > 20);
		// The text element carries cf="1" and reports itself clickable.
		assertTrue(((Screenlet) settings.elements.get(11)).isClickable());
		assertEquals(colour("anA"), b.getPixel(340, 350));
		assertEquals(colour("anB"), b.getPixel(440, 350));
		// The animator may be on either frame, so the check only needs update() to switch to the
		// other one.
		int shown = b.getPixel(50, 350);
		((Screenlet) settings.elements.get(10)).update();
		assertEquals(shown == colour("anA") ? colour("anB") : colour("anA"), frame().getPixel(50, 350));
	}

	@Test
	public void digitsHideLeadingZerosAndLevelImagesCycleWhileCharging() throws Exception
	{
		start();
		// Playback is turned off before the frames are drawn by hand.
		settings.setPlaying(false);
		battery(5, 3);
		Bitmap b = frame();
		// countdown of 1 day 02:03 left: its zeros below the place are hidden; the expired clock shows only expireimg
		int[] xs = {25, 75, 125, 175, 225, 275};
		// Zeros with no non-zero digit above them are hidden. The expireimg under day10 does not
		// draw before expiry, so x 25 reads BG.
		int[] shown = {BG, colour("d1"), BG, colour("d2"), BG, colour("d3")};
		for (int i = 0; i < xs.length; i++)
			assertEquals("countdown digit " + i, shown[i], b.getPixel(xs[i], 450));
		// The countdown that expired a minute ago shows its expireimg.
		assertEquals(colour("ex"), b.getPixel(350, 450));
		assertEquals(BG, b.getPixel(175, 150));
		assertEquals(BG, b.getPixel(225, 150));
		assertEquals(colour("d5"), b.getPixel(275, 150));
		// 5% falls in lvA's range of 0 to 50.
		assertEquals(colour("lvA"), b.getPixel(325, 150));
		battery(100, 2);
		b = frame();
		// At 100% a non-zero hundreds digit keeps both zeros below it visible.
		assertEquals(colour("d1"), b.getPixel(175, 150));
		assertEquals(colour("d0"), b.getPixel(225, 150));
		assertEquals(colour("d0"), b.getPixel(275, 150));
		int first = b.getPixel(325, 150);
		Thread.sleep(600);
		// While charging, the level image no longer follows the range: after 600 ms the other
		// image is expected.
		assertEquals(first == colour("lvA") ? colour("lvB") : colour("lvA"), frame().getPixel(325, 150));
	}
}
