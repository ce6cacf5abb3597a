/*
 * Dialog button handler that submits the text currently typed in the detail screen's input field
 * through OSLWDetail.submitRating.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class ApplyInputClickListener implements DialogInterface.OnClickListener {
    private OSLWDetail	detail;

    ApplyInputClickListener(OSLWDetail detail) {
	this.detail = detail;
    }

    public final void onClick(DialogInterface dialog, int which) {
	OSLWDetail.submitRating(this.detail, this.detail.inputEdit.getText().toString());
    }

}
