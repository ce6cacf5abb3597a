/*
 * Runs after a startup check: it closes the progress dialog, then either asks the user to set the
 * live wallpaper or finishes the activity.
 */
package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

final class StartupCheckTask implements Runnable {
    private final ProgressDialog progressDialog;
    private final Activity activity;
    private LwpInstaller owner;

    StartupCheckTask(LwpInstaller owner, ProgressDialog dialog, Activity activity) {
        this.owner = owner;
        progressDialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Failures in dismissing are ignored, such as when the dialog's window is already
            // gone.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        // The prompt appears only when the service is not ready, the live wallpaper is not active
        // and no service instance exists. It cannot be cancelled, so the OK button is the only way
        // past it.
        if ((!OSLWService.ready) && (!AppUtils.isLiveWallpaperActive(activity)) && (OSLWService.getInstance() == null)) {
            final AlertDialog dialog = new android.app.AlertDialog.Builder(activity).setCancelable(false).create();
            dialog.setMessage(activity.getString(R.string.setlwp));
            dialog.setTitle(activity.getString(R.string.app_name));
            dialog.setIcon(R.drawable.icon);
            dialog.setButton(activity.getString(android.R.string.ok), new SetWallpaperListener(this, activity));
            dialog.show();
        } else {
            activity.finish();
        }
    }

}
