/*
 * Dialog button handler whose click does nothing, so choosing it changes no state in the holder or
 * its activity.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class PromptNoOpListener implements DialogInterface.OnClickListener {
    private DialogHost holder;

    PromptNoOpListener(DialogHost holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
