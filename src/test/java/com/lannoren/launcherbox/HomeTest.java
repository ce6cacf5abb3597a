/*
 * Tests the launcher's "mystore" tab together with the prompt and notice screens it leads to.
 * Robolectric's TabHost keeps each tab's intent but starts no activity, so open() builds
 * OSLWMyStore from the intent of the "mystore" tab. reset clears the static OSLWService state
 * before each test, so no service is running until a test starts one, and stop switches off the
 * store's adapter and closes the service's settings. The package tests then work through the
 * long-press menu and confirm dialogs, and check the list file, the default file and the four
 * files each package owns.
 */
package com.lannoren.launcherbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/** The launcher's tabs: installed packages (list, delete, save as, empty list), apply and set, server notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * One 480x800 screen whose background is drawn from bg.png.
	 */
	static final String XML = "<oslw><screen w=\"480\" h=\"800\"/><background x=\"0\" y=\"0\" w=\"480\" h=\"800\">"
		+ "<frame bmp=\"bg.png\" x=\"0\" y=\"0\" w=\"480\" h=\"800\"/></background></oslw>";
	/**
	 * Each test gets a new instance of this class, so these fields start over for every test.
	 */
	Application app = RuntimeEnvironment.getApplication();
	OSLWTabs tabs;
	ActivityController<OSLWMyStore> controller;
	OSLWMyStore store;

	@Before
	public void reset()
	{
		// Clears the static instance, so getInstance() returns null until a test starts the
		// service; the apply tests depend on this to tell a running wallpaper from none.
		ReflectionHelpers.setStaticField(OSLWService.class, "instance", null);
		OSLWService.ready = false;
		WallpaperEngine.init(app);
	}

	@After
	public void stop()
	{
		// The adapter is switched off after each test, so nothing from the store carries into the
		// next one.
		if (store != null)
			store.adapter.setActive(false);
		if (OSLWService.getInstance() != null)
			OSLWService.getInstance().getSettings().close();
	}

	/** Installs the packages (the first is current), opens the launcher and the activity of its first tab. */
	void open(String... ids) throws Exception
	{
		// Only the first id is installed as current; the comparison is on references, and each id
		// is a different argument string.
		for (String id : ids)
			TestPackages.install(id, id == ids[0], XML, "bg.png", 0xff0000ff);
		tabs = Robolectric.setupActivity(OSLWTabs.class);
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag("mystore");
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		controller = Robolectric.buildActivity(OSLWMyStore.class, intent).setup();
		store = controller.get();
	}

	/** Long-presses the package at position and picks the menu entry (0 apply, 1 delete, 2 save as). */
	void menu(int position, int entry)
	{
		ListView list = store.getListView();
		// Calls the list's long-click listener directly with no view, passing the position as the
		// id too.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The files of a package: archive, preview, unpacked folder and settings. */
	static File[] files(String id) throws Exception
	{
		// The archive comes from install; the other three are made here, with the settings file
		// holding "sl.0.alpha=<id>" so a copy's settings can be traced to their source (see the
		// saveAs test).
		File[] f = {new File(WallpaperEngine.lwpDir, id), new File(WallpaperEngine.lwpDir, id + ".p"),
			new File(WallpaperEngine.privateLwpDir, id), new File(WallpaperEngine.modDir, id)};
		AppUtils.writeFile(f[1].getPath(), "preview");
		AppUtils.unzipFile(f[0].getPath(), f[2].getPath());
		AppUtils.writeFile(f[3].getPath(), "sl.0.alpha=" + id);
		return f;
	}

	static void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Applies the package at position from its menu and confirms the prompt screen that it starts. */
	OSLWPrompt apply(int position)
	{
		// Menu entry 0 is apply, which must start OSLWPrompt; that prompt's settings button must
		// open OSLWSettings before the positive button is pressed.
		menu(position, 0);
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(OSLWPrompt.class.getName(), next.getComponent().getClassName());
		OSLWPrompt prompt = Robolectric.buildActivity(OSLWPrompt.class, next).setup().get();
		prompt.findViewById(R.id.settings).performClick();
		assertEquals(OSLWSettings.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
		click(AlertDialog.BUTTON_POSITIVE);
		return prompt;
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		// Sleeps and idles for up to 500 rounds of 10 ms, about 5 seconds, then asserts the
		// condition.
		for (int i = 0; i < 500 && !done.call(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void myStoreListsInstalledPackagesAndAnEmptyListOffersTheCatalogue() throws Exception
	{
		// With no packages installed the list is empty and shows a dialog; its positive button
		// switches the tabs to tab 1.
		open();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, tabs.getTabHost().getCurrentTab());

		TestPackages.install("a", true, XML);
		TestPackages.install("b", false, XML);
		// Pausing and resuming rebuilds the list, which now shows both new packages, with "b"
		// second.
		controller.pause().resume();
		assertEquals(2, store.getListAdapter().getCount());
		assertEquals("b", ((StoreItem) store.getListAdapter().getItem(1)).getName());
	}

	@Test
	public void deletingTheCurrentPackageAppliesTheFirstRemainingAndKeepsTheOthersFiles() throws Exception
	{
		open("a", "b", "c");
		File[] a = files("a"), b = files("b"), c = files("c");
		// Delete, then confirm: all four of a's files go, b's and c's stay, b becomes current as
		// the first remaining package, and the prompt is started to apply it.
		menu(0, 1);
		click(AlertDialog.BUTTON_POSITIVE);
		for (int i = 0; i < 4; i++)
		{
			assertFalse(a[i].exists());
			assertTrue(b[i].exists() && c[i].exists());
		}
		assertEquals(2, store.getListAdapter().getCount());
		assertEquals("b", AppUtils.readFile(WallpaperEngine.defaultFile));
		assertEquals(OSLWPrompt.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveAsCopiesThePackageWithItsSettingsUnderTheNewNameAndRefusesATakenOne() throws Exception
	{
		open("a", "b");
		File[] a = files("a");
		EditText name = (EditText) store.saveAsView.findViewById(R.id.saveastext);
		// "b" is already installed, so save as shows home_saveastaken and the list keeps its 2
		// entries.
		menu(0, 2);
		name.setText("b");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.home_saveastaken), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, store.getListAdapter().getCount());

		menu(0, 2);
		// "My copy" is listed under the key "My_copy", with the typed name as its value. The copy
		// gets an archive, a preview, an unpacked oslw.xml and a's settings, the name field is
		// cleared, and a's own files stay.
		name.setText("My copy");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", name.getText().toString());
		assertEquals(3, store.getListAdapter().getCount());
		assertEquals("My copy", AppUtils.loadProperties(WallpaperEngine.listFile).getProperty("My_copy"));
		File[] copy = {new File(WallpaperEngine.lwpDir, "My_copy"), new File(WallpaperEngine.lwpDir, "My_copy.p"),
			new File(WallpaperEngine.privateLwpDir, "My_copy/oslw.xml"), new File(WallpaperEngine.modDir, "My_copy")};
		for (File f : copy)
			assertTrue(f.getPath(), f.isFile());
		assertEquals("sl.0.alpha=a", AppUtils.readFile(copy[3].getPath()));
		assertTrue(a[0].exists() && a[3].exists());
	}

	@Test
	public void aNoticeShowsOncePerVersionAndAgainWhenForcedAndItsButtonsRunTheirActions() throws Exception
	{
		tabs = Robolectric.setupActivity(OSLWTabs.class);
		// The button arguments take the form "label;action": a "w" action opens the rest as a URL
		// with ACTION_VIEW, and an "i" action starts the rest as an intent action. The two numbers
		// are the notice version and a force flag.
		new NoticeDispatcher().showNotice("New wallpapers", "Open;whttp://127.0.0.1/news", "Later;iandroid.settings.SETTINGS", 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New wallpapers", shadowOf(notice).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());

		new NoticeDispatcher().showNotice("New wallpapers", "Open;whttp://127.0.0.1/news", null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The same version without force opens no new dialog, so the latest one is still the first
		// notice.
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());

		// Force 1 shows the notice again at the same version, and its negative button starts the
		// settings action.
		new NoticeDispatcher().showNotice("Forced", "Open;whttp://127.0.0.1/news", "Later;iandroid.settings.SETTINGS", 2, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Forced", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("android.settings.SETTINGS", shadowOf(tabs).getNextStartedActivity().getAction());
	}

	@Test
	public void applyMakesThePackageCurrentAndTheRunningWallpaperLoadsIt() throws Exception
	{
		open("a", "b");
		// The service is running and has loaded the current package "a" before apply is used.
		final WallpaperEngine settings = Robolectric.setupService(OSLWService.class).getSettings();
		assertEquals(0, settings.reload());
		// Applying "b" makes it the default; the prompt finishes and the running engine is
		// expected to have loaded "b".
		final OSLWPrompt prompt = apply(1);
		assertEquals("b", AppUtils.readFile(WallpaperEngine.defaultFile));
		waitFor(() -> prompt.isFinishing());
		assertTrue(settings.isLoaded());
		assertEquals("b", settings.getCurrentLwp());
	}

	@Test
	public void whenTheLiveWallpaperIsNotActiveTheSetPromptOpensTheSystemChooserForOSLWService() throws Exception
	{
		open("a", "b");
		// Without a running service the prompt asks with setlwp. Its positive button opens the
		// system live wallpaper chooser preset to OSLWService, and the prompt then finishes.
		final OSLWPrompt prompt = apply(1);
		waitFor(() -> app.getString(R.string.setlwp).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		click(AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(prompt).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
		assertEquals(new ComponentName(app, OSLWService.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(prompt.isFinishing());
	}
}
