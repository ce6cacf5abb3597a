/*
 * Another dialog click handler bound to a detail screen with an empty body; the click changes no
 * state here.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DetailNoOpClickListener3 implements DialogInterface.OnClickListener {
    private OSLWDetail	detail;

    DetailNoOpClickListener3(OSLWDetail detail) {
	this.detail = detail;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
