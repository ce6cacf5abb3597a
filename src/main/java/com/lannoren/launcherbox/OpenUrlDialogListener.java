/*
 * Dialog click handler that hands its URL, when not null, to NoticeDispatcher.runAction with the
 * OSLWTabs instance; otherwise the click is ignored.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class OpenUrlDialogListener implements DialogInterface.OnClickListener {
    private NoticeHelper owner;
    private final String url;

    OpenUrlDialogListener(NoticeHelper activity, String url) {
	this.owner = activity;
	this.url = url;
    }

    public final void onClick(DialogInterface dialog, int which) {
	if (url != null) {
	    NoticeDispatcher.runAction(OSLWTabs.getInstance(), url);
	}
    }

}
