/*
 * Second empty dialog click handler for the detail screen; pressing its button triggers no action
 * in this class.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailNoOpClickListener2 implements DialogInterface.OnClickListener {
    private OSLWDetail	detail;

    DetailNoOpClickListener2(OSLWDetail detail) {
	this.detail = detail;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
