/*
 * Runs the live wallpaper as the system would, through OSLWService and LwpEngine on a 480x800
 * surface. Each test builds a package from pkg() and element(), installs it as current with
 * start(), then drives the engine with offsets, visibility, touch or sensor events and checks
 * frames, return codes, started activities or sound-pool playbacks. stop() shuts down the engine
 * and closes the settings after each test. Preferences are written before start() because the
 * service reads them when it loads.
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
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The live wallpaper as the system runs it: service, engine, load errors, saved settings, touch and shake. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServiceTest
{
	/**
	 * Opaque ARGB colours for solid test images, so sampled pixels compare directly.
	 */
	static final int BLUE = 0xff0000ff, RED = 0xffff0000, GREEN = 0xff00ff00;
	Application app = RuntimeEnvironment.getApplication();
	OSLWService svc;
	LwpEngine engine;
	WallpaperEngine settings;
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	static String element(String tag, int x, int w, String attrs, String bmp)
	{
		// Each element holds one frame of its own size, h 100 at y 0.
		return "<" + tag + " x=\"" + x + "\" y=\"0\" w=\"" + w + "\" h=\"100\" " + attrs + "><frame bmp=\"" + bmp
			+ "\" x=\"0\" y=\"0\" w=\"" + w + "\" h=\"100\"/></" + tag + ">";
	}

	static String pkg(int width, String elements)
	{
		// The background is stretched to the design's full height of 800; a width above 480 makes
		// the design scroll.
		return "<oslw><screen w=\"" + width + "\" h=\"800\"/>" + element("background", 0, width, "", "bg.png").replace("h=\"100\"", "h=\"800\"")
			+ elements + "</oslw>";
	}

	/** Installs the package as current, creates the service as the system does and shows its engine on a 480x800 surface. */
	void start(String xml, Object... images) throws Exception
	{
		WallpaperEngine.init(app);
		TestPackages.install("t", true, xml, images);
		svc = Robolectric.buildService(OSLWService.class).create().get();
		settings = svc.getSettings();
		// The accelerometer is registered before the engine is created, so the shake detection can
		// find it.
		shadowOf((SensorManager) svc.getSystemService(SensorManager.class)).addSensor(accelerometer);
		engine = (LwpEngine) svc.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onVisibilityChanged(true);
	}

	Bitmap frame()
	{
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(b));
		return b;
	}

	@After
	public void stop()
	{
		if (engine != null)
			engine.shutdown();
		if (settings != null)
			settings.close();
	}

	@Test
	public void serviceDrawsCurrentPackageScrollsPausesAndTracks() throws Exception
	{
		// The 960-wide design scrolls by offset x (960-480). At 0.5 the red element at x 480-580
		// lands at 240-340, so (290,50) is red; at 1.0 it lands at 0-100.
		start(pkg(960, element("wallpaper", 480, 100, "", "red.png")), "bg.png", BLUE, "red.png", RED);
		assertEquals(0, engine.code);
		// The service marks itself ready and starts the tracker session, so the tracker's account
		// is set.
		assertTrue(OSLWService.ready);
		assertNotNull(GoogleAnalyticsTracker.getInstance().account);
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
		Bitmap b = frame();
		assertEquals(RED, b.getPixel(290, 50));
		assertEquals(BLUE, b.getPixel(100, 400));
		engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
		assertEquals(RED, frame().getPixel(50, 50));
		engine.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
		engine.onVisibilityChanged(false);
		// Hiding the engine stops the animation and suspends the service; showing it again
		// restarts the animation.
		assertFalse(settings.animating);
		assertTrue(svc.suspended);
		engine.onVisibilityChanged(true);
		assertTrue(settings.animating);
		// a picker saved and closed the settings: the next frame loads them again
		settings.close();
		engine.drawFrame();
		assertTrue(settings.isLoaded());
		svc.onDestroy();
		// onDestroy stops the tracker session, which clears the account.
		assertNull(GoogleAnalyticsTracker.getInstance().account);
	}

	@Test
	public void loadErrorsAreShownAsText() throws Exception
	{
		// XML cut off mid-tag makes the load fail with 1004.
		start("<oslw><screen w=\"480\" h=\"800\"/><background x=\"0\"", "bg.png", BLUE);
		assertEquals(1004, engine.code);
		assertEquals(app.getString(R.string.errlwpxml), settings.getErrorMessage(engine.code));
		Bitmap b = frame();
		int lit = 0;
		for (int x = 0; x < 480; x++)
			lit += b.getPixel(x, 395) != 0xff000000 ? 1 : 0;
		assertTrue(lit > 0);
		new File(WallpaperEngine.defaultFile).delete();
		// With no current-package file, reload returns 1001; with the mod folder also gone, it
		// returns 1000.
		assertEquals(1001, settings.reload());
		AppUtils.deleteDir(new File(WallpaperEngine.modDir), true);
		assertEquals(1000, settings.reload());
	}

	@Test
	public void savedSettingsAreAppliedOnReload() throws Exception
	{
		start(pkg(480, element("wallpaper", 0, 100, "", "red.png")), "bg.png", BLUE, "red.png", RED);
		settings.setEnabled(true);
		// Index 0 is the background, so 1 is the wallpaper element under (50,50).
		assertEquals(1, settings.selectAt(50, 50));
		// Starting from (0,0), the element now spans 120-220 x 200-300, so after reload (170,250)
		// selects it.
		settings.moveSelected(120, 200);
		settings.setSelectedAlpha(100);
		settings.setSelectedTintColor(GREEN);
		settings.setSelectedRotationSpeed(5);
		settings.setSelectedClickComponent("a:b");
		assertTrue(settings.saveSettings());
		settings.close();
		assertEquals(0, settings.reload());
		settings.clearSelection();
		assertEquals(1, settings.selectAt(170, 250));
		assertEquals(100, settings.getSelectedAlpha());
		assertEquals(GREEN, settings.getSelectedTintColor());
		assertEquals(5, settings.getSelectedRotationSpeed());
		assertEquals("a:b", settings.getSelectedClickComponent());
	}

	@Test
	public void ownImageFitsOrSolidColourFillsTheBackground() throws Exception
	{
		File own = new File(app.getFilesDir(), "own.png");
		own.getParentFile().mkdirs();
		java.nio.file.Files.write(own.toPath(), TestPackages.png(20, 20, GREEN));
		app.getSharedPreferences("OSLW", 0).edit().putBoolean("own_background", true)
			.putString("own_background_img", own.getPath()).putString("own_background_fitmode", "2").commit();
		try
		{
			// the own image replaces a "wallpaper" background
			start(pkg(480, "").replace("background", "wallpaper"), "bg.png", BLUE);
			// fitted whole: a 480x480 square in the middle of the 480x800 design, black bars around it
			assertEquals(GREEN, frame().getPixel(240, 400));
			assertEquals(0xff000000, frame().getPixel(240, 100));
			stop();
			app.getSharedPreferences("OSLW", 0).edit().putBoolean("own_background", false)
				.putBoolean("own_background_color", true).putString("own_background_color_val", String.valueOf(RED)).commit();
			start(pkg(480, ""), "bg.png", BLUE);
			assertEquals(RED, frame().getPixel(240, 100));
		}
		finally
		{
			// The static fields keep the preference values after this test, so they are reset.
			WallpaperEngine.useOwnImage = WallpaperEngine.useSolidColor = 0;
		}
	}

	void tap(int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and place make one tap.
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tapPlaysSoundAndLaunchesShortcutOrPicker() throws Exception
	{
		// Shortcut mode 2: the first tap plays the element's sound and starts nothing; the second
		// tap launches its sc component.
		app.getSharedPreferences("OSLW", 0).edit().putString("shortcut_mode", "2").commit();
		start(pkg(480, element("wallpaper", 0, 100, "snd=\"tap.ogg,0,1.0\" sc=\"com.lannoren.launcherbox:com.lannoren.launcherbox.OSLWSelectFolder\"", "red.png")
			+ element("wallpaper", 200, 100, "sc=\"no.such:app.Main\"", "red.png")), "bg.png", BLUE, "red.png", RED, "tap.ogg", 0);
		// Starting an activity that does not resolve now throws, as on a device.
		shadowOf(app).checkActivities(true);
		tap(50, 50);
		assertTrue(shadowOf(settings.getSoundStore().pool).wasPathPlayed(WallpaperEngine.privateLwpDir + "/t/tap.ogg"));
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(50, 50);
		assertEquals(OSLWSelectFolder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		WallpaperEngine.shortcutMode = 1;
		// In mode 1, tapping the element whose sc names no installed app opens the picker, with
		// its element index 2 in extra "z".
		tap(250, 50);
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(OSLWSelectActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(2, picker.getIntExtra("z", -1));
	}

	@Test
	public void shakePlaysShakeSoundsAtMostOnceIn3Seconds() throws Exception
	{
		app.getSharedPreferences("OSLW", 0).edit().putBoolean("sound_shake", true).commit();
		start(pkg(480, element("wallpaper", 0, 100, "snd=\"shake.ogg,0,1.0\"", "red.png")), "bg.png", BLUE, "red.png", RED, "shake.ogg", 0);
		String path = WallpaperEngine.privateLwpDir + "/t/shake.ogg";
		SensorManager sm = (SensorManager) svc.getSystemService(SensorManager.class);
		for (int i = 0; i < 2; i++)
		{
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {25, 0, 9.8f}).setTimestamp(i).build());
			for (int wait = 0; wait < 40 && !shadowOf(settings.getSoundStore().pool).wasPathPlayed(path); wait++)
				Thread.sleep(50);
		}
		Thread.sleep(200);
		// The second shake comes within 3 seconds of the first, so it must not play again.
		assertEquals(1, shadowOf(settings.getSoundStore().pool).getPathPlaybacks(path).size());
	}
}
