package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnClickListener {
    private DialogHost holder;

    DialogShowListener(DialogHost params) {
        holder = params;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        holder.activity.showDialog(2);
    }
}
