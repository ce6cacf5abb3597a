/*
 * Content observer that, on each change it is told of, plays the indicator's sound and logs the
 * indicator's type and count.
 */
package com.lannoren.launcherbox;

import android.database.ContentObserver;

final class UnreadCountObserver extends ContentObserver {
    private NotificationIndicator notifier;

    public UnreadCountObserver(NotificationIndicator indicator) {
	// With no handler, onChange runs on whichever thread delivers the change rather than being
	// posted to a Looper.
	super(null);
	notifier = indicator;
    }

    @Override
    public final void onChange(boolean selfChange) {
	notifier.playSound();
	AppUtils.log("event notifier: NEW EVENT! unread count now for [" + notifier.type + "]=" + notifier.count);
    }
}
