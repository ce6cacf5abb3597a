package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The prompt of OSLWPrompt: OK shows its dialog 2 (loading the package into the wallpaper),
 * Cancel leaves the screen open with its settings button.
 */
final class DialogHost implements Runnable {
    final Activity activity;

    DialogHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Builds a new dialog on each run, so it must run on the UI thread; both listeners are
        // given this host.
        new AlertDialog.Builder(activity).setIcon(R.drawable.icon).setTitle(R.string.app_name)
                .setMessage(R.string.home_applyprompt)
                .setPositiveButton(R.string.ok, new DialogShowListener(this))
                .setNegativeButton(R.string.cancel, new PromptNoOpListener(this)).show();
    }
}
