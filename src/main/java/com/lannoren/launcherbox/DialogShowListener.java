/*
 * Dialog button handler that makes the holder's activity show its managed dialog with id 2, which
 * that activity's onCreateDialog builds.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnClickListener {
    private DialogHost holder;

    DialogShowListener(DialogHost holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        holder.activity.showDialog(2);
    }
}
