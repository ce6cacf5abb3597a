/*
 * Exercises the store screens against a StoreServer started fresh for each test. Each test holds
 * the account amy/pw on that server and has the package "mine" installed and made current. Tests
 * drive OSLWPubStore, OSLWDetail and OSLWRegister through Robolectric controllers and then poll
 * with waitFor, because server calls finish off the main thread and only show their results once
 * the main looper runs the callbacks they post. logIn, detail and download each end by idling the
 * looper, so the dialogs they open are showing when the next step looks for them.
 */
package com.lannoren.launcherbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoren.launcherbox.stubs.StoreServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The catalogue (J10), a package's detail screen (J11) and sign-up (J12) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest
{
	/**
	 * Started in setUp and stopped in tearDown, so no packages, ratings or accounts carry over
	 * from one test to the next.
	 */
	private StoreServer server;
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		server = StoreServer.start();
		// The only account at the start; signupChecksComeInTheirOrder ends by asserting that the
		// account count is still 1.
		server.accounts.put("amy", "pw");
		app = RuntimeEnvironment.getApplication();
		WallpaperEngine.init(app);
		// The second argument makes "mine" current; theOnlyPackageStays relies on it being the
		// only listed package, and failedDownloads expects the list to hold only [mine] after its
		// failed downloads.
		TestPackages.install("mine", true, "<oslw><screen w=\"480\" h=\"800\"/></oslw>");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Makes up to 300 rounds, each advancing the main looper clock by 10 ms and then sleeping 10
	 * ms of real time, so background threads get about 3 seconds to finish; the final assert fails
	 * with "timed out" if the condition never became true.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.call())
				return;
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	/** The latest dialog once it is no longer the wait dialog. */
	private static AlertDialog result() throws Exception
	{
		// ProgressDialog is a subclass of AlertDialog, so the instanceof check alone would accept
		// the wait dialog; the second check skips it until the real result replaces it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog)
	{
		// String.valueOf turns a missing message into "null", so callers can compare with equals
		// without a null check.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void click(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the handlers the click posted, so a dialog or request it starts is already under
		// way when the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the catalogue and sends dialog 3 with the given account. */
	private static ActivityController<OSLWPubStore> logIn(String user, String pass)
	{
		// setup runs create, start and resume; the idle that follows lets the login dialog appear
		// before its fields are filled.
		ActivityController<OSLWPubStore> controller = Robolectric.buildActivity(OSLWPubStore.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().userNameInput.setText(user);
		controller.get().passwordInput.setText(pass);
		click(AlertDialog.BUTTON_POSITIVE);
		return controller;
	}

	private OSLWDetail detail(String key)
	{
		// The "lwpkey" extra names the package the detail screen shows; the same extra is what a
		// click in the catalogue list passes (checked at 311).
		OSLWDetail d = Robolectric.buildActivity(OSLWDetail.class, new Intent(app, OSLWDetail.class).putExtra("lwpkey", key)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	private void download(OSLWDetail d)
	{
		d.findViewById(R.id.download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The download button opens a confirmation dialog first; nothing is fetched until its
		// positive button is pressed.
		click(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void logsInAndBrowsesTheCatalogue() throws Exception
	{
		// The tabs activity is opened first because the notice that arrives with the categories is
		// shown on it.
		Robolectric.buildActivity(OSLWTabs.class).setup();
		ActivityController<OSLWPubStore> controller = logIn("amy", "pw");
		OSLWPubStore store = controller.get();
		// Waits until the list has switched from the local adapter to the online one, holds the 2
		// items of the first page, and the first category row has 3 entries.
		waitFor(() -> store.getListAdapter() == store.onlineAdapter && store.onlineAdapter.getCount() == 2 && store.categories[0].length == 3);
		// the notice that came with the categories, shown on the tabs
		waitFor(() -> message((AlertDialog) ShadowDialog.getLatestDialog()).equals(server.notice[0]));
		// A successful login stores the credentials; aWrongPasswordAsksAgain checks that a failed
		// one stores none.
		assertEquals("amy", AppUtils.getCredentials(app)[0]);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.bymesize)));
		assertEquals("Blue Lake", ((StoreItem) store.onlineAdapter.getItem(0)).getName());
		// Thumbnails load after the list is shown, so the test waits for the bitmap of item 1
		// rather than asserting it at once.
		waitFor(() -> ((StoreItem) store.onlineAdapter.getItem(1)).getBitmap() != null);

		// the page menu: the second page of all packages
		store.contextMenuView.performClick();
		// Entry 1 of the page menu is the second page of all packages, whose first item is
		// expected to be "Sunset Glow".
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
		waitFor(() -> store.onlineAdapter.getCount() == 2 && ((StoreItem) store.onlineAdapter.getItem(0)).getName().equals("Sunset Glow"));

		// A new ACTION_SEARCH intent with the query "violet" replaces the list with the single
		// matching package.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "violet"));
		waitFor(() -> store.onlineAdapter.getCount() == 1 && ((StoreItem) store.onlineAdapter.getItem(0)).getName().equals("Violet Night"));

		shadowOf(store.getListView()).performItemClick(0);
		// Clicking a result starts the detail screen with the item's key in "lwpkey"; here the key
		// is "violet".
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(OSLWDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("violet", next.getStringExtra("lwpkey"));
		controller.destroy();
	}

	@Test
	public void onANewDeviceTheAccountIsKeptAndTheDownloadedPackageLoads() throws Exception
	{
		// Removes the folder that holds the package list, as on a device where nothing has been
		// installed yet.
		AppUtils.deleteDir(new File(WallpaperEngine.listFile).getParentFile(), true);
		logIn("amy", "pw");
		// Waits until the login has saved the account, since the download below relies on it.
		waitFor(() -> AppUtils.getCredentials(app) != null);
		OSLWDetail d = detail("lake");
		download(d);
		waitFor(() -> app.getString(R.string.saveok).equals(ShadowToast.getTextOfLatestToast()));
		// Applying the downloaded package and then starting the service shows that the package
		// loads; reload returning 0 is what every test here treats as success.
		AppUtils.applyWallpaper(d, "lake");
		WallpaperEngine settings = Robolectric.setupService(OSLWService.class).getSettings();
		assertEquals(0, settings.reload());
		settings.close();
	}

	@Test
	public void aWrongPasswordAsksAgain() throws Exception
	{
		ActivityController<OSLWPubStore> controller = logIn("amy", "nope");
		// The first dialog shown is the login dialog; after a wrong password it is still showing,
		// no credentials are saved and the list stays on the local adapter.
		Dialog login = ShadowDialog.getShownDialogs().get(0);
		waitFor(() -> app.getString(R.string.loginerr).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
		assertNull(AppUtils.getCredentials(app));
		assertTrue(controller.get().getListAdapter() == controller.get().localAdapter);
		controller.destroy();
	}

	@Test
	public void downloadsRatesAndDeletesAPackage() throws Exception
	{
		// Saving the account beforehand lets the detail screen download and rate without going
		// through the login dialog.
		AppUtils.saveAccount(app, "amy", "pw");
		OSLWDetail d = detail("lake");
		waitFor(() -> "Blue Lake".equals(((TextView) d.findViewById(R.id.name)).getText().toString()));
		download(d);
		waitFor(() -> app.getString(R.string.saveok).equals(ShadowToast.getTextOfLatestToast()));
		// After a successful download the progress dialog reaches 100 and is no longer showing.
		assertEquals(100, d.progressDialog.getProgress());
		assertFalse(d.progressDialog.isShowing());
		// One download leaves three results: the unpacked folder in privateLwpDir, the thumbnail
		// as lake.p in lwpDir and a "lake" entry in the list file.
		assertTrue(new File(WallpaperEngine.privateLwpDir + "/lake/oslw.xml").exists());
		assertTrue(new File(WallpaperEngine.lwpDir + "/lake.p").exists());
		assertTrue(AppUtils.loadProperties(WallpaperEngine.listFile).containsKey("lake"));
		assertEquals(View.VISIBLE, d.installedPanel.getVisibility());

		d.findViewById(R.id.rate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The rating and the comment are set on the dialog's widgets before it is confirmed.
		d.ratingBar.setRating(4.5f);
		d.inputEdit.setText("Calm blue");
		click(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> server.ratings.size() == 1);
		// The server records key, user, rating and comment in that order, joined here as "lake amy
		// 4.5 Calm blue".
		assertEquals("lake amy 4.5 Calm blue", String.join(" ", server.ratings.get(0)));

		// The delete confirmation removes the list entry and the unpacked folder, and the detail
		// screen swaps back to its download panel.
		d.findViewById(R.id.delete).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(AppUtils.loadProperties(WallpaperEngine.listFile).containsKey("lake"));
		assertFalse(new File(WallpaperEngine.privateLwpDir + "/lake").exists());
		assertEquals(View.VISIBLE, d.downloadPanel.getVisibility());
	}

	@Test
	public void failedDownloadsInstallNothing() throws Exception
	{
		AppUtils.saveAccount(app, "amy", "pw");
		// Without an archive on the server the download fails and the result dialog carries
		// downloadfail.
		server.archives.remove("forest");
		download(detail("forest"));
		assertEquals(app.getString(R.string.downloadfail), message(result()));

		// A key holding "../" must not be unpacked outside privateLwpDir: the save fails, no such
		// folder appears and the list still holds only "mine".
		server.add("../evil", "Evil", "1", 0xffff0000);
		download(detail("../evil"));
		waitFor(() -> app.getString(R.string.savefail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(WallpaperEngine.privateLwpDir + "/../evil").exists());
		assertEquals("[mine]", AppUtils.loadProperties(WallpaperEngine.listFile).keySet().toString());
	}

	@Test
	public void theOnlyPackageStaysAndRatingsNeedAnAccount() throws Exception
	{
		// "mine" is the only installed package, so deleting it is refused with lwpinuse and its
		// archive stays.
		OSLWDetail d = detail("mine");
		d.findViewById(R.id.delete).performClick();
		assertEquals(app.getString(R.string.lwpinuse), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(new File(WallpaperEngine.lwpDir + "/mine").exists());

		d = detail("lake");
		d.findViewById(R.id.rate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		d.ratingBar.setRating(2);
		// No account is saved in this test, so the rating must not reach the server; the 300 ms
		// sleep gives a background send time to arrive before the empty list is checked.
		click(AlertDialog.BUTTON_POSITIVE);
		Thread.sleep(300);
		assertTrue(server.ratings.isEmpty());
	}

	/**
	 * Opens a fresh sign-up screen, fills its five fields in order and presses sign up; the result
	 * dialog comes later and is read with result().
	 */
	private static OSLWRegister fill(String user, String pass, String pass2, String mail, String mail2)
	{
		OSLWRegister reg = Robolectric.setupActivity(OSLWRegister.class);
		((EditText) reg.findViewById(R.id.loginuser)).setText(user);
		((EditText) reg.findViewById(R.id.loginpswd)).setText(pass);
		((EditText) reg.findViewById(R.id.loginpswd2)).setText(pass2);
		((EditText) reg.findViewById(R.id.email)).setText(mail);
		((EditText) reg.findViewById(R.id.email2)).setText(mail2);
		reg.findViewById(R.id.signup).performClick();
		return reg;
	}

	@Test
	public void registersAnAccount() throws Exception
	{
		OSLWRegister reg = fill("bobby", "secret", "secret", "bob@example.org", "bob@example.org");
		// On success the server stores the password under the new user, and pressing OK on the
		// welcome dialog finishes the screen.
		assertTrue(message(result()).startsWith("Welcome, bobby"));
		assertEquals("secret", server.accounts.get("bobby"));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void signupChecksComeInTheirOrder() throws Exception
	{
		// Each row breaks the check of its expected error and often later checks too. Row 0, for
		// example, has a two-letter user name and unequal passwords and emails, yet expects
		// signuperr1, so the expected errors show the order in which the checks run.
		String[][] cases = {
			{"bo", "1", "2", "", "x"},
			{"bobby", "1234", "12345", "", "x"},
			{"bobby", "123", "123", "", "x"},
			{"bobby", "1234", "1234", "a@b.org", "b@b.org"},
			{"bobby", "1234", "1234", "", ""}};
		int[] errors = {R.string.signuperr1, R.string.signuperr2, R.string.signuperr3, R.string.signuperr4, R.string.signuperr5};
		for (int i = 0; i < cases.length; i++)
		{
			fill(cases[i][0], cases[i][1], cases[i][2], cases[i][3], cases[i][4]);
			assertEquals(app.getString(errors[i]), message(result()));
			// Clears the shown dialogs; without this, result() would see the previous case's error
			// dialog at once.
			ShadowDialog.reset();
		}
		// Only amy remains, so no failing case created an account.
		assertEquals(1, server.accounts.size());
	}
}
