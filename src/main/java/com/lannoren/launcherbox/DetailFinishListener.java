/*
 * Dialog button handler that finishes the detail activity, closing that screen whenever its button
 * is pressed.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailFinishListener implements DialogInterface.OnClickListener {
    private OSLWDetail detail;

    DetailFinishListener(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        detail.finish();
    }

}
