/*
 * Dialog button handler that runs the store's save-as action and only afterwards empties the
 * save-as text field, leaving it blank for the next use.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;
import android.widget.EditText;

final class StoreResetListener implements DialogInterface.OnClickListener {
    private OSLWMyStore store;

    StoreResetListener(OSLWMyStore lwpstore) {
        store = lwpstore;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        store.saveAs();
        ((EditText) store.saveAsView.findViewById(R.id.saveastext)).setText("");
    }
}
