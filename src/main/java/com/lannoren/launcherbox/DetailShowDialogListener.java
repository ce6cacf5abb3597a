/*
 * Dialog button handler that asks the detail activity to show its managed dialog with id 3, which
 * that activity's onCreateDialog builds.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailShowDialogListener implements DialogInterface.OnClickListener {
    private OSLWDetail detail;

    DetailShowDialogListener(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        detail.showDialog(3);
    }

}
