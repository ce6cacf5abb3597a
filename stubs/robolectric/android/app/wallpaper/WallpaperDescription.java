package android.app.wallpaper;

/**
 * Stand-in for the API 36 framework class that Robolectric 4.18's WallpaperManager shadow names
 * and the SDK 35 jar lacks; on the test classpath only, so that WallpaperManager can be used.
 */
public final class WallpaperDescription
{
	public android.util.SparseArray getCropHints()
	{
		return null;
	}
}
