/*
 * Dialog button handler whose click does nothing, leaving the detail screen and all its state
 * unchanged.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailNoOpListener implements DialogInterface.OnClickListener {
    private OSLWDetail detail;

    DetailNoOpListener(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
