package android.app.wallpaper;

/** Test fixture: Robolectric 4.18's ShadowWallpaperManager names this API 36 class, which SDK 35 lacks. */
public final class WallpaperDescription
{
	public android.util.SparseArray getCropHints()
	{
		return null;
	}
}
