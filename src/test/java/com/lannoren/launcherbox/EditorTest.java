/*
 * Checks that edits reach storage and come back. One test changes preferences on OSLWSettings and
 * then starts a new OSLWService, which must copy them into the static fields of WallpaperEngine.
 * The other test opens the OSLWPreview editor on an installed package, selects elements by touch,
 * changes tint, angle, speed, click target and pinning, leaves edit mode and reloads the package
 * with a separate WallpaperEngine to read each change back.
 */
package com.lannoren.launcherbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	/** twice as wide as the screen, so saveSettings keeps fixed positions; elements 1 and 2 */
	private static final String XML = "<screen w=\"200%\" h=\"100%\">"
			+ "<background x=\"0\" y=\"0\" w=\"200%\" h=\"100%\"><frame x=\"0\" y=\"0\" w=\"200%\" h=\"100%\" bmp=\"bg.png\"/></background>"
			+ "<wallpaper x=\"10\" y=\"10\" w=\"40\" h=\"40\"><frame x=\"0\" y=\"0\" w=\"40\" h=\"40\" bmp=\"e.png\"/></wallpaper>"
			+ "<wallpaper x=\"100\" y=\"10\" w=\"40\" h=\"40\"><frame x=\"0\" y=\"0\" w=\"40\" h=\"40\" bmp=\"e.png\"/></wallpaper></screen>";

	/**
	 * The component string, in the form package:class, that the first entry of the app list is
	 * expected to store as the click target.
	 */
	private static final String TABS = "com.lannoren.launcherbox:com.lannoren.launcherbox.OSLWTabs";

	@Test
	public void aSettingChangedIsWhatANewServiceReads()
	{
		// These statics start at values other than the ones chosen below, so the asserts after the
		// service starts show that it read the new settings.
		WallpaperEngine.maxFps = 10;
		WallpaperEngine.soundFlags = 0;
		WallpaperEngine.photoBorder = 0;
		OSLWSettings settings = Robolectric.setupActivity(OSLWSettings.class);
		choose(settings.findPreference("fps"), "25");
		choose(settings.findPreference("sound_shake"), true);
		choose(settings.findPreference("photo_border"), "10");
		// the folders come back from the photo folder picker
		settings.findPreference("photo_folder").getOnPreferenceClickListener().onPreferenceClick(null);
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(OSLWSelectPhotoFolder.class.getName(), pick.getComponent().getClassName());
		// The folder picker returns its folders in "current", separated by a newline.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("current", "/a\n/b"));
		// photo_border is an int: the screen opens again on it
		assertEquals("10", ((ListPreference) Robolectric.setupActivity(OSLWSettings.class).findPreference("photo_border")).getValue());

		// Cleared, so the assert at the end proves the service set the photo folder again from the
		// stored setting.
		WallpaperEngine.photoFolder = "";
		Robolectric.setupService(OSLWService.class);
		assertEquals(25, WallpaperEngine.maxFps);
		// Checking sound_shake is expected to set bit 4 of soundFlags; the mask ignores the other
		// bits.
		assertEquals(4, WallpaperEngine.soundFlags & 4);
		assertEquals(10, WallpaperEngine.photoBorder);
		assertEquals("/a\n/b", WallpaperEngine.photoFolder);
	}

	/** as the preference's own dialog does: the change listener, then the value */
	private static void choose(Preference p, Object value)
	{
		// A listener that returns false vetoes the change, so the value is then left unset, as the
		// preference's own dialog would leave it.
		Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
		if (listener != null && !listener.onPreferenceChange(p, value))
			return;
		if (p instanceof ListPreference)
			((ListPreference) p).setValue((String) value);
		else
			((CheckBoxPreference) p).setChecked((Boolean) value);
	}

	@Test
	public void editsOnThePreviewAreSavedAndLoadedAgain() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// The offset ratios are zeroed before the package loads, ahead of the taps that pick
		// elements by screen position.
		WallpaperEngine.offsetRatioX = WallpaperEngine.offsetRatioY = 0;
		WallpaperEngine.init(ctx);
		TestPackages.install("p1", true, XML, "bg.png", 0xff0000ff, "e.png", 0xff00ff00);
		Intent edit = Robolectric.setupActivity(OSLWSettings.class).findPreference("edit").getIntent();
		ActivityController<OSLWPreview> c = Robolectric.buildActivity(OSLWPreview.class, edit).setup();
		OSLWPreview p = c.get();
		// Waits for the loader thread, so the elements exist before the tools are pressed and the
		// surface is tapped.
		p.loader.join();

		// With nothing selected, each of these tools only shows help_select_first.
		for (View tool : new View[] {p.colorTool, p.pinTool, p.shortcutTool, p.angleButton, p.animateButton})
		{
			ShadowAlertDialog.reset();
			tool.performClick();
			assertEquals(p.getString(R.string.help_select_first),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}

		View surface = ((ViewGroup) p.findViewById(R.id.editor)).getChildAt(0);
		tap(surface, 20, 20);
		// (20,20) falls inside the first wallpaper element (x 10 to 50); index 0 is the
		// background.
		assertEquals(1, p.previewView.getSelectedIndex());
		// The panel opens, and its second tint button is what the reload later expects as tint
		// 0x80ff0000.
		p.colorTool.performClick();
		assertEquals(View.VISIBLE, p.colorPanel.getVisibility());
		((RadioGroup) p.findViewById(R.id.tints)).getChildAt(1).performClick();
		p.angleButton.performClick();
		// Angle progress 45 is read back as rotation 45, and speed progress 23 is read back as a
		// velocity x of 3.
		p.onProgressChanged((SeekBar) p.findViewById(R.id.angle_bar), 45, true);
		p.animateButton.performClick();
		p.onProgressChanged((SeekBar) p.findViewById(R.id.speed_x_bar), 23, true);
		p.findViewById(R.id.app_button).performClick();
		// Item 0 of the app list is expected to set the click target to TABS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// (110,20) selects the second wallpaper element (x 100 to 140), which fixButton then pins.
		tap(surface, 110, 20);
		p.pinTool.performClick();
		p.fixButton.performClick();
		assertEquals(View.VISIBLE, p.unfixButton.getVisibility());
		// The edits are checked only by the separate engine reload further down, after the
		// activity has paused, stopped and been destroyed.
		c.pause();

		p.findViewById(R.id.leave_edit).performClick();
		// Leaving edit mode starts the animation and disables the preview, so it no longer takes
		// edits.
		assertTrue(p.previewView.animating && !p.previewView.isEnabled());
		c.stop().destroy();

		// A fresh engine, not the preview's, reloads the package, so each assert reads what was
		// stored.
		WallpaperEngine e = new WallpaperEngine(ctx);
		e.setEnabled(true);
		assertEquals(0, e.reload());
		Screenlet one = (Screenlet) e.elements.get(1);
		assertEquals(0x80ff0000, one.getTintColor());
		assertEquals(45, one.getRotation());
		assertEquals(3, one.getVelocity().x);
		assertEquals(TABS, one.getClickComponent());
		assertTrue(((Screenlet) e.elements.get(2)).hasFixedPosition());
		e.close();
	}

	private static void tap(View v, float x, float y)
	{
		// Only ACTION_DOWN is dispatched, with down time and event time both 0; selection is
		// expected to happen on that event alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}
}
