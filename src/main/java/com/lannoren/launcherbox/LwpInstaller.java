package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Worker of an apply, on its own thread while the progress dialog shows: the running wallpaper, if
 * any, loads the current package again; then StartupCheckTask follows on the UI thread.
 */
final class LwpInstaller implements Runnable {
    private final ProgressDialog dialog;
    private final Activity activity;

    LwpInstaller(Activity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        OSLWService service = OSLWService.getInstance();
        if (service != null) {
            WallpaperEngine settings = service.getSettings();
            settings.close();
            settings.reload();
        }
        activity.runOnUiThread(new StartupCheckTask(this, dialog, activity));
    }
}
