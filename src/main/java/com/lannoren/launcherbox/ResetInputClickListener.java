/*
 * Dialog button handler that submits an empty string through OSLWDetail.submitRating, whatever
 * text the input field holds.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class ResetInputClickListener implements DialogInterface.OnClickListener {
    private OSLWDetail	detail;

    ResetInputClickListener(OSLWDetail detail) {
	this.detail = detail;
    }

    public final void onClick(DialogInterface dialog, int which) {
	OSLWDetail.submitRating(this.detail, "");
    }

}
