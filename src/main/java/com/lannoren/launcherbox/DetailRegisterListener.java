/*
 * Dialog button handler that opens the registration activity, with the detail activity as the
 * launching context; the detail screen stays open beneath it.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;
import android.content.Intent;

final class DetailRegisterListener implements DialogInterface.OnClickListener {
    private OSLWDetail detail;

    DetailRegisterListener(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent regIntent = new Intent(detail, OSLWRegister.class);
        detail.startActivity(regIntent);
    }

}
