/*
 * Tests the three picker screens. The activity picker stores a screenlet's shortcut as
 * "package:class" in the package's settings file, and its cancel button stores an empty string.
 * The folder browser lists folders before files, goes in and up with "..", and opens a file with
 * ACTION_VIEW. The photo folder picker scans in the background behind a progress dialog, toggles
 * folders, returns the chosen ones and warns when nothing is chosen or nothing was found.
 */
package com.lannoren.launcherbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PickersTest
{
	@Test
	public void activityPickerStoresPackageAndClassAndCancelClearsIt() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		WallpaperEngine.init(ctx);
		// Element 1, after the background, has the shortcut "no.such:app", which is why its
		// setting is read back as sl.1.sc.
		TestPackages.install("p1", true, "<screen w=\"100%\" h=\"100%\">"
				+ "<background x=\"0\" y=\"0\" w=\"100%\" h=\"100%\"><frame x=\"0\" y=\"0\" w=\"100%\" h=\"100%\" bmp=\"bg.png\"/></background>"
				+ "<wallpaper x=\"10\" y=\"10\" w=\"40\" h=\"40\" sc=\"no.such:app\"><frame x=\"0\" y=\"0\" w=\"40\" h=\"40\" bmp=\"bg.png\"/></wallpaper>"
				+ "</screen>", "bg.png", 0xff0000ff);
		WallpaperEngine engine = Robolectric.setupService(OSLWService.class).getSettings();
		assertEquals(0, engine.reload());

		OSLWSelectActivity pick = startPicker(ctx);
		// The positive button goes on to the app list, which fills in later; the loop waits up to
		// about 5 seconds for the adapter before item 0 is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 500 && pick.adapter == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Picking item 0 finishes the picker and stores OSLWTabs as the shortcut of element 1.
		pick.getListView().performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		assertEquals("com.lannoren.launcherbox:com.lannoren.launcherbox.OSLWTabs", saved("sl.1.sc"));

		// The package is reloaded before the second run of the picker.
		assertEquals(0, engine.reload());
		OSLWSelectActivity cancel = startPicker(ctx);
		// Cancel finishes the picker and clears the shortcut to an empty string.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancel.isFinishing());
		assertEquals("", saved("sl.1.sc"));
	}

	/** as a screenlet whose shortcut cannot start opens it */
	private static OSLWSelectActivity startPicker(Context ctx)
	{
		Intent intent = new Intent(ctx, OSLWSelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("z", 1);
		OSLWSelectActivity act = Robolectric.buildActivity(OSLWSelectActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static String saved(String key)
	{
		// The settings file of package p1 lives in modDir under the package's key.
		return AppUtils.loadProperties(WallpaperEngine.modDir + "/p1").getProperty(key);
	}

	@Test
	public void folderBrowserListsFoldersFirstGoesInAndUpAndViewsAFile() throws Exception
	{
		File root = Environment.getExternalStorageDirectory();
		// Folders come first and each group is sorted regardless of case, so C comes before z and
		// a.txt before B.txt.
		for (String dir : new String[] {"z", "C"})
			new File(root, dir).mkdirs();
		for (String file : new String[] {"B.txt", "a.txt", "C/p.jpg"})
			new File(root, file).createNewFile();
		Intent browse = Robolectric.setupActivity(OSLWSettings.class).findPreference("browse").getIntent();
		OSLWSelectFolder f = Robolectric.buildActivity(OSLWSelectFolder.class, browse).setup().get();
		assertEquals(Arrays.asList("C", "z", "a.txt", "B.txt"), names(f.getListAdapter()));

		// Entry 0 is C; inside it ".." comes first, then p.jpg.
		f.getListView().performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("..", "p.jpg"), names(f.getListAdapter()));
		// Clicking a file starts ACTION_VIEW on its file URI instead of opening it as a folder.
		f.getListView().performItemClick(null, 1, 0);
		Intent view = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(root, "C/p.jpg")), view.getData());
		// ".." goes back to the root, whose title is its absolute path and whose list of 4 has no
		// ".." entry.
		f.getListView().performItemClick(null, 0, 0);
		assertEquals(root.getAbsolutePath(), f.getTitle().toString());
		assertEquals(4, f.getListAdapter().getCount());

		// a folder that cannot be read lists nothing but ".."
		Method open = OSLWSelectFolder.class.getDeclaredMethod("openPath", File.class);
		open.setAccessible(true);
		open.invoke(f, new File(root, "z")
		{
			public File[] listFiles() { return null; }
		});
		assertEquals(Arrays.asList(".."), names(f.getListAdapter()));
	}

	private static List<String> names(ListAdapter adapter)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(new File((String) adapter.getItem(i)).getName());
		return names;
	}

	@Test
	public void photoFolderPickerListsTogglesAndReturnsTheChosenFolders() throws Exception
	{
		File root = Environment.getExternalStorageDirectory();
		File one = new File(root, "P1");
		File two = new File(root, "P2");
		File[] photos = {new File(one, "x.jpg"), new File(one, "y.png"), new File(two, "z.png")};
		for (File photo : photos)
		{
			photo.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(photo);
			// Every photo is a real 8x8 PNG, so the scan counts it as an image.
			out.write(TestPackages.png(8, 8, 0xffff0000));
			out.close();
		}
		// Cleared, so the folder list comes from this scan.
		OSLWSelectPhotoFolder.photoList = null;
		// P2 is set as the current photo folder, so it starts selected and P1 does not.
		WallpaperEngine.photoFolder = two.getAbsolutePath();
		OSLWSelectPhotoFolder p = Robolectric.buildActivity(OSLWSelectPhotoFolder.class).setup().get();
		waitForScan(p);
		assertEquals(2, p.photoAdapter.getCount());
		TextView name = (TextView) p.photoAdapter.getView(0, null, p.getListView()).findViewById(R.id.pathandtotal);
		// The label is the folder name followed by its photo count: P1 holds 2 photos.
		assertEquals("P1 (2)", name.getText().toString());
		assertFalse(((PhotoFolder) p.photoAdapter.getItem(0)).getSelected());
		assertTrue(((PhotoFolder) p.photoAdapter.getItem(1)).getSelected());

		// Selecting P1 as well and pressing done returns both paths, joined by a newline.
		p.getListView().performItemClick(null, 0, 0);
		p.findViewById(R.id.done).performClick();
		assertEquals(one + "\n" + two, shadowOf(p).getResultIntent().getStringExtra("current"));

		// Turning both folders off leaves none chosen, so done warns with photo_noselect_warn.
		p.getListView().performItemClick(null, 0, 0);
		p.getListView().performItemClick(null, 1, 0);
		assertWarns(p, R.string.photo_noselect_warn);

		// After the photos are deleted the rescan finds no folders, and done warns with
		// photo_empty_warn.
		for (File photo : photos)
			photo.delete();
		p.findViewById(R.id.rescan).performClick();
		waitForScan(p);
		assertWarns(p, R.string.photo_empty_warn);
		// Cancelling the progress dialog sets scanCancelled.
		p.progressDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.scanCancelled);
	}

	private static void waitForScan(OSLWSelectPhotoFolder p) throws Exception
	{
		// Waits up to about 5 seconds for the progress dialog to close and asserts nothing; the
		// callers' asserts then fail if the scan has not finished.
		for (int i = 0; i < 500 && p.progressDialog.isShowing(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void assertWarns(OSLWSelectPhotoFolder p, int message)
	{
		// Clears the earlier dialogs, so the latest dialog is the warning from this click of done.
		ShadowAlertDialog.reset();
		p.findViewById(R.id.done).performClick();
		assertEquals(p.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
