/*
 * Empty dialog click handler holding a detail screen; anything the dialog does on this click
 * happens outside this class.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailNoOpClickListener4 implements DialogInterface.OnClickListener {
    private OSLWDetail	detail;

    DetailNoOpClickListener4(OSLWDetail detail) {
	this.detail = detail;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
