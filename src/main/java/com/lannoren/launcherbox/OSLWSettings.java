package com.lannoren.launcherbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings: edits the "OSLW" preferences that OSLWService reads when it is
 * created. Lists are stored as strings, switches as booleans, photo_border as an int.
 */
public class OSLWSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, so the screen reads and writes the "OSLW"
		// file that OSLWService uses.
		getPreferenceManager().setSharedPreferencesName("OSLW");
		addPreferencesFromResource(R.xml.settings);

		// photo_border is read with getInt, so its list is not persisted as a string.
		ListPreference border = (ListPreference) findPreference("photo_border");
		// Shows the stored int, or the engine's current border, as the list's string value.
		border.setValue(String.valueOf(prefs().getInt("photo_border", WallpaperEngine.photoBorder)));
		border.setOnPreferenceChangeListener(this);
		findPreference("photo_folder").setOnPreferenceClickListener(this);
		findPreference("browse").setIntent(new Intent(this, OSLWSelectFolder.class)
				.putExtra("current", Environment.getExternalStorageDirectory().getAbsolutePath()));
	}

	private SharedPreferences prefs()
	{
		return getPreferenceManager().getSharedPreferences();
	}

	public boolean onPreferenceChange(Preference preference, Object value)
	{
		// Only photo_border has this listener, so the value is always its list's string, e.g. "4"
		// is stored as 4.
		prefs().edit().putInt("photo_border", Integer.parseInt((String) value)).commit();
		return true;
	}

	/**
	 * The photo folders are chosen on OSLWSelectPhotoFolder, which marks the ones now chosen.
	 */
	public boolean onPreferenceClick(Preference preference)
	{
		// Seeds the engine's folder list from the saved setting before the chooser marks it.
		WallpaperEngine.photoFolder = prefs().getString("photo_folder", WallpaperEngine.photoFolder);
		startActivityForResult(new Intent(this, OSLWSelectPhotoFolder.class), 0);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// The chooser returns the chosen folders in "current"; they are saved for
			// OSLWService's next start.
			WallpaperEngine.photoFolder = data.getStringExtra("current");
			prefs().edit().putString("photo_folder", WallpaperEngine.photoFolder).commit();
			// The running wallpaper takes the folders on its next load.
			OSLWService service = OSLWService.getInstance();
			if (service != null && service.getSettings() != null)
				service.getSettings().close();
		}
	}
}
