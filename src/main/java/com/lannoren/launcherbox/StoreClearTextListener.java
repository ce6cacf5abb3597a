/*
 * Dialog button handler that empties the text field inside the store's save-as view.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;
import android.widget.EditText;

final class StoreClearTextListener implements DialogInterface.OnClickListener {
    private OSLWMyStore store;

    StoreClearTextListener(OSLWMyStore lwpstore) {
        store = lwpstore;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((EditText) store.saveAsView.findViewById(R.id.saveastext)).setText("");
    }
}
