/*
 * Dialog button handler whose click does nothing, leaving the store screen and its selection
 * unchanged.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class StoreNoOpListener implements DialogInterface.OnClickListener {
    private OSLWMyStore store;

    StoreNoOpListener(OSLWMyStore lwpstore) {
        store = lwpstore;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
