/*
 * Dialog button handler that switches the tab screen returned by OSLWTabs.getInstance to the tab
 * at index 1.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class StoreTabSwitchListener implements DialogInterface.OnClickListener {
    private OSLWMyStore store;

    StoreTabSwitchListener(OSLWMyStore lwpstore) {
        store = lwpstore;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OSLWTabs.getInstance().showTab(1);
    }
}
