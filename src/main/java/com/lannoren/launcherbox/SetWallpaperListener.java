/*
 * Handles a dialog button by opening the system's live wallpaper chooser with OSLWService already
 * selected, then finishing the given activity.
 */
package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the system's live wallpaper chooser on this wallpaper, then closes the screen.
 */
final class SetWallpaperListener implements DialogInterface.OnClickListener {
    private StartupCheckTask owner;
    private final Activity activity;

    SetWallpaperListener(StartupCheckTask owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The component extra makes the chooser open on this wallpaper's service rather than on
        // the full list of live wallpapers.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, OSLWService.class));
        activity.startActivity(intent);
        // Finishing right after the start means the screen does not remain underneath the chooser.
        activity.finish();
    }
}
