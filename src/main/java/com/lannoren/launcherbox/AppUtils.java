package com.lannoren.launcherbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;

/**
 * Static helpers shared by the wallpaper engine, the editor and the store screens: logging, files and
 * packages, bitmaps, dialogs and the connections to the store server.
 */
public final class AppUtils
{
	/**
	 * Outline kinds for drawFrame; any other type draws white, or yellow when selected.
	 */
	public static final int FRAME_FIXED = 1;
	public static final int FRAME_PINNED = 2;
	public static final int FRAME_LOCKED = 3;

	public static void log(String msg)
	{
		Log.d("OSLW2.2.6", msg);
	}

	/** Reports how long a wallpaper has been shown. */
	public static void recordIdle(String lwp, long seconds)
	{
		Analytics.trackEvent("lwp", "idle", lwp, (int) seconds);
	}

	public static int indexOf(String key, String[] keys)
	{
		for (int idx = 0; idx < keys.length; idx++)
		{
			// Compared ignoring case; a null key matches nothing, and -1 means not found.
			if (keys[idx].equalsIgnoreCase(key))
				return idx;
		}
		return -1;
	}

	public static String getContactName(Context ctx, String number)
	{
		Cursor c = null;
		try
		{
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			c = ctx.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			// The first matching contact's name; no match, no cursor or any exception gives null.
			if (c != null && c.moveToFirst())
				return c.getString(0);
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * A value with "%" is that share of base ("50%" of 480 gives 240, "25.0%" is accepted); any other
	 * value is a number of pixels. Null or garbage throws.
	 */
	public static int parseSize(String value, int base)
	{
		// A null value throws here; surrounding spaces are allowed.
		value = value.trim();
		if (value.endsWith("%"))
			return Math.round(Float.parseFloat(value.substring(0, value.length() - 1)) * base / 100.0f);
		// Pixels are truncated toward zero: "12.9" gives 12.
		return (int) Float.parseFloat(value);
	}

	public static boolean exists(String path, boolean isDir)
	{
		File f = new File(path);
		return isDir ? f.isDirectory() : f.isFile();
	}

	public static Properties loadProperties(String path)
	{
		try
		{
			FileInputStream in = new FileInputStream(path);
			try
			{
				Properties p = new Properties();
				p.load(in);
				return p;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean storeProperties(String path, Properties p)
	{
		try
		{
			// Parent folders are created first; any failure returns false instead of throwing.
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			try
			{
				p.store(out, "");
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The file's text, trimmed; null when it can't be read. */
	public static String readFile(String path)
	{
		try
		{
			InputStream in = new FileInputStream(path);
			try
			{
				return new String(readAll(in), "UTF-8").trim();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean writeFile(String path, String text)
	{
		try
		{
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			try
			{
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end, so the loop stops there.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	/** Deletes everything inside dir; removeSelf deletes dir itself too. */
	public static void deleteDir(File dir, boolean removeSelf)
	{
		File[] files = dir.listFiles();
		// listFiles is null for a non-folder or an unreadable folder; failed deletes are ignored.
		if (files != null)
		{
			for (int idx = 0; idx < files.length; idx++)
			{
				if (files[idx].isDirectory())
					deleteDir(files[idx], true);
				else
					files[idx].delete();
			}
		}
		if (removeSelf)
			dir.delete();
	}

	/** Unpacks a zip stream into dir: 0 on success, 1002 when the stream is missing or broken. */
	public static int unzip(InputStream in, String dir)
	{
		if (in == null)
			return 1002;
		try
		{
			ZipInputStream zip = new ZipInputStream(in);
			ZipEntry entry;
			int count = 0;
			while ((entry = zip.getNextEntry()) != null)
			{
				File f = new File(dir, entry.getName());
				if (entry.isDirectory())
				{
					f.mkdirs();
					continue;
				}
				// Entries can come without their folder entries, so parents are made for each
				// file.
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				try
				{
					copy(zip, out);
				} finally {
					out.close();
				}
				count++;
			}
			// An archive with no files counts as broken, like an unreadable one.
			return count > 0 ? 0 : 1002;
		} catch (Exception e) {
			log("unzip failed: " + e);
			return 1002;
		}
	}

	public static int unzipFile(String zipFile, String dir)
	{
		try
		{
			InputStream in = new FileInputStream(zipFile);
			try
			{
				return unzip(in, dir);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A file that can't be opened also gives 1002.
			return 1002;
		}
	}

	/**
	 * Decodes the file at no less than maxW x maxH (a power-of-two sample size); exact scales the
	 * result to maxW x maxH. Null when it can't be decoded.
	 */
	public static Bitmap loadBitmap(String path, int maxW, int maxH, boolean exact)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds only, no pixels: this pass just fills outWidth and outHeight.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles while the halved image still covers the box: 2000x1500 for 480x320 stops at
		// sample 4, decoding 500x375. An unreadable file keeps sample 1.
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap b = BitmapFactory.decodeFile(path, opts);
		if (b != null && exact && (b.getWidth() != maxW || b.getHeight() != maxH))
		{
			Bitmap s = Bitmap.createScaledBitmap(b, maxW, maxH, true);
			// The size differs here, so s is a new bitmap and the original can be recycled.
			b.recycle();
			b = s;
		}
		return b;
	}

	/**
	 * Source and destination rectangles {srcL,srcT,srcR,srcB,dstL,dstT,dstR,dstB} that draw a
	 * srcW x srcH image into a boxW x boxH box: mode 0 stretches, 1 crops the centre to fill the box,
	 * 2 fits the whole image centred inside it.
	 */
	public static int[] fitRects(int mode, int srcW, int srcH, int boxW, int boxH)
	{
		int[] r = new int[] {0, 0, srcW, srcH, 0, 0, boxW, boxH};
		if (mode == 1)
		{
			// Aspect ratios are compared by cross-multiplying in long, avoiding overflow and
			// fractions; modes 1 and 2 need positive sizes.
			if ((long) srcW * boxH > (long) srcH * boxW)
			{
				// Source wider than the box: keep the full height and centre the width; 800x600
				// into 400x400 takes source x 100 to 700.
				int w = (int) ((long) srcH * boxW / boxH);
				r[0] = (srcW - w) / 2;
				r[2] = r[0] + w;
			} else {
				int h = (int) ((long) srcW * boxH / boxW);
				r[1] = (srcH - h) / 2;
				r[3] = r[1] + h;
			}
		} else if (mode == 2) {
			if ((long) srcW * boxH > (long) srcH * boxW)
			{
				// Source wider than the box: full box width with the height centred; 800x600 into
				// 400x400 draws at y 50 to 350.
				int h = (int) ((long) srcH * boxW / srcW);
				r[5] = (boxH - h) / 2;
				r[7] = r[5] + h;
			} else {
				int w = (int) ((long) srcW * boxH / srcH);
				r[4] = (boxW - w) / 2;
				r[6] = r[4] + w;
			}
		}
		return r;
	}

	/** The edit-mode outline of an element; its colour tells the state, a selected one is thicker. */
	public static void drawFrame(Context ctx, Canvas canvas, Paint paint, Rect rect, int type, boolean selected)
	{
		// Style, colour and width are restored at the end, so the caller's paint is unchanged.
		Paint.Style style = paint.getStyle();
		int color = paint.getColor();
		float width = paint.getStrokeWidth();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(selected ? 4 : 2);
		switch (type)
		{
		case FRAME_FIXED:
			paint.setColor(Color.RED);
			break;
		case FRAME_PINNED:
			paint.setColor(Color.BLUE);
			break;
		case FRAME_LOCKED:
			paint.setColor(Color.GRAY);
			break;
		default:
			paint.setColor(selected ? Color.YELLOW : Color.WHITE);
		}
		canvas.drawRect(rect, paint);
		paint.setStyle(style);
		paint.setColor(color);
		paint.setStrokeWidth(width);
	}

	public static void showAlert(Context ctx, String title, int iconRes, String message)
	{
		// A null listener makes OK just close the dialog.
		new AlertDialog.Builder(ctx).setTitle(title).setIcon(iconRes).setMessage(message)
			.setPositiveButton(android.R.string.ok, null).show();
	}

	public static List<ResolveInfo> loadAppList(Context ctx)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return ctx.getPackageManager().queryIntentActivities(intent, 0);
	}

	public static String formatDate(String pattern, Date date)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Adds key to the list of installed packages, named after itself unless it has a name. */
	public static void markInstalled(String key)
	{
		Properties list = loadProperties(WallpaperEngine.listFile);
		// A missing or unreadable list starts a new one.
		if (list == null)
			list = new Properties();
		if (!list.containsKey(key))
			list.setProperty(key, key);
		storeProperties(WallpaperEngine.listFile, list);
	}

	public static void removeFromList(String listFile, String key)
	{
		Properties list = loadProperties(listFile);
		// The file is rewritten only when the key was there.
		if (list != null && list.remove(key) != null)
			storeProperties(listFile, list);
	}

	/** The smallest installed key, or null when none is left. */
	public static String getFirstKey(String listFile)
	{
		Properties list = loadProperties(listFile);
		if (list == null || list.isEmpty())
			return null;
		// String order, so "b10" comes before "b9".
		return new TreeSet<String>(list.stringPropertyNames()).first();
	}

	public static void clearWallpaperData(String key)
	{
		deleteDir(new File(WallpaperEngine.cacheDir, key), true);
	}

	public static void saveAccount(Context ctx, String user, String password)
	{
		Properties p = new Properties();
		// Replaces any saved account; the password is stored as given.
		p.setProperty("username", user);
		p.setProperty("password", password);
		storeProperties(WallpaperEngine.userFile, p);
	}

	/** {user, password} as saved, or null when no account is saved. */
	public static String[] getCredentials(Context ctx)
	{
		Properties p = loadProperties(WallpaperEngine.userFile);
		if (p == null || p.getProperty("username") == null)
			return null;
		return new String[] {p.getProperty("username"), p.getProperty("password", "")};
	}

	/**
	 * The URL with its scheme and host replaced by the system property "oslw.server" when that is
	 * set (for example "http://127.0.0.1:40123"), so a run reaches a server on this machine.
	 */
	public static String serverUrl(String url)
	{
		String server = System.getProperty("oslw.server");
		if (server == null || server.length() == 0)
			return url;
		int start = url.indexOf("://");
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		return server + (path < 0 ? "/" : url.substring(path));
	}

	public static URLConnection openConnection(String url) throws IOException
	{
		URLConnection conn = new URL(serverUrl(url)).openConnection();
		// 15 s to connect and 30 s without data before a read fails.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** GETs the URL and returns the body, or null on any failure. */
	public static String requestUrl(String url)
	{
		try
		{
			InputStream in = openConnection(url).getInputStream();
			try
			{
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log("requestUrl failed: " + e);
			return null;
		}
	}

	/** POSTs the pairs form-encoded and returns the body, or null on any failure. */
	public static String httpPost(String url, List params)
	{
		try
		{
			StringBuilder body = new StringBuilder();
			for (Object o : params)
			{
				NameValuePair pair = (NameValuePair) o;
				// Pairs are joined with "&", names and values URL-encoded as UTF-8, so "a b" is
				// sent as "a+b".
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			URLConnection conn = openConnection(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is sent and closed before the reply is read.
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			try
			{
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log("httpPost failed: " + e);
			return null;
		}
	}

	/** An http(s) URL through openConnection, anything else as a file path. */
	public static InputStream openStream(String pathOrUrl) throws IOException
	{
		if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://"))
			return openConnection(pathOrUrl).getInputStream();
		return new FileInputStream(pathOrUrl);
	}

	/** The key=value lines of a server reply; null for no reply. */
	public static Hashtable parseResponse(String text)
	{
		if (text == null)
			return null;
		Properties p = new Properties();
		try
		{
			// Properties syntax: "key=value" lines, "#" comments, a later key replaces an earlier
			// one; empty text gives an empty table.
			p.load(new StringReader(text));
		} catch (IOException e) {
			return null;
		}
		Hashtable result = new Hashtable();
		for (String key : p.stringPropertyNames())
			result.put(key, p.getProperty(key));
		return result;
	}

	/** Makes key the current package; OSLWPrompt then loads it into the running wallpaper. */
	public static void applyWallpaper(android.app.Activity activity, String key)
	{
		// Written before the prompt starts, so it finds the new key.
		writeFile(WallpaperEngine.defaultFile, key);
		activity.startActivity(new Intent(activity, OSLWPrompt.class));
	}

	/** Whether the system's live wallpaper is this app's. */
	public static boolean isLiveWallpaperActive(Context ctx)
	{
		android.app.WallpaperInfo info = android.app.WallpaperManager.getInstance(ctx).getWallpaperInfo();
		// With no live wallpaper set the info is null, which counts as not active.
		return info != null && info.getPackageName().equals(ctx.getPackageName());
	}
}
