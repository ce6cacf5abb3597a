package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class PromptNoOpListener implements DialogInterface.OnClickListener {
    private DialogHost holder;

    PromptNoOpListener(DialogHost params) {
        holder = params;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
