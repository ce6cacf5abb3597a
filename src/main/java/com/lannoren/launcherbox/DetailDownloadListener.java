/*
 * Dialog button handler that starts the download on a new background thread, so the click returns
 * at once; the task is handed this listener.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailDownloadListener implements DialogInterface.OnClickListener {
    final OSLWDetail detail;

    DetailDownloadListener(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Thread clientThread = new Thread(null, new DetailDownloadTask(this), "MagnetBackgroud");
        clientThread.start();
    }

}
