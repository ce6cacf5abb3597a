package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailNoOpListener implements DialogInterface.OnClickListener {
    private OSLWDetail detail;

    DetailNoOpListener(OSLWDetail lwpdetail) {
        detail = lwpdetail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
