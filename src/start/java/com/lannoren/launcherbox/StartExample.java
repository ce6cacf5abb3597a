package com.lannoren.launcherbox;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lannoren.launcherbox.stubs.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the stand-in catalogue server, leaves one
 * of its packages where a finished download leaves it (the archive in lwp/<key>, listed and made
 * current), starts the launcher activity and the live wallpaper service with its engine on a
 * surface, and writes what they show to target/start-launcher.png and target/start-wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		StoreServer server = StoreServer.start();
		Application app = RuntimeEnvironment.getApplication();
		WallpaperEngine.init(app);
		// FileOutputStream does not create parent folders, so the folders that fetch writes into
		// must exist first.
		for (String dir : new String[] {WallpaperEngine.lwpDir, WallpaperEngine.tmpDir, WallpaperEngine.modDir, WallpaperEngine.cacheDir})
			new File(dir).mkdirs();
		// This is whichever key the map yields first.
		String key = server.packages.keySet().iterator().next();
		// The archive goes to lwpDir/<key> and the thumbnail to <key>.p, the paths
		// StoreAdapter.reload reads.
		fetch(server.url() + "/lwp_phone_file.jsp?key=" + key, WallpaperEngine.lwpDir + "/" + key);
		fetch(server.url() + "/lwp_phone_thumb.jsp?key=" + key, WallpaperEngine.lwpDir + "/" + key + ".p");
		AppUtils.markInstalled(key);
		AppUtils.writeFile(WallpaperEngine.defaultFile, key);

		OSLWTabs tabs = Robolectric.buildActivity(OSLWTabs.class).setup().get();
		// Runs the work posted during setup before the view is measured.
		shadowOf(app.getMainLooper()).idle();
		View root = tabs.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap launcher = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(launcher);
		root.draw(canvas);
		// Robolectric's TabHost keeps the tabs' intents but starts no activity: start the first tab's
		// screen as the system would and draw it in the tab content area.
		Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs.getTabHost()).getSpecByTag("mystore"))).getContentAsIntent();
		View content = Robolectric.buildActivity(OSLWMyStore.class, tab).setup().get().getWindow().getDecorView().findViewById(android.R.id.content);
		int[] at = new int[2];
		// The tab content starts at[1] pixels down the window. If that is 120, the tab screen gets
		// 800 - 120 = 680 pixels and is drawn 120 pixels lower.
		tabs.findViewById(android.R.id.content).getLocationInWindow(at);
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800 - at[1], View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 480, 800 - at[1]);
		shadowOf(app.getMainLooper()).idle();
		canvas.translate(0, at[1]);
		content.draw(canvas);
		save(launcher, "target/start-launcher.png");

		OSLWService service = Robolectric.buildService(OSLWService.class).create().get();
		LwpEngine engine = (LwpEngine) service.onCreateEngine();
		// The host's order is create, then surface size, then visible, before any frame is drawn.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onVisibilityChanged(true);
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(frame));
		save(frame, "target/start-wallpaper.png");
		// Threads, the settings and the server port are released so that nothing outlives the run.
		engine.shutdown();
		service.getSettings().close();
		server.stop();
	}

	private static void fetch(String url, String path) throws Exception
	{
		InputStream in = AppUtils.openStream(url);
		FileOutputStream out = new FileOutputStream(path);
		AppUtils.copy(in, out);
		in.close();
		out.close();
	}

	private static void save(Bitmap b, String path) throws Exception
	{
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality value of 100 has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + new File(path).getAbsolutePath());
	}
}
