/*
 * Converts each battery broadcast into a whole-number percentage. It stores that percentage, its
 * three decimal digits as strings and the raw status extra into fields of the owning component.
 */
package com.lannoren.launcherbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the battery element's level, its digits and the charging status.
 */
final class BatteryLevelReceiver extends BroadcastReceiver {
	private BatteryLevelComponent owner;

	BatteryLevelReceiver(BatteryLevelComponent owner) {
		this.owner = owner;
	}

	public final void onReceive(Context context, Intent intent) {
		// Integer division, so the percentage is truncated: level 45 of scale 50 gives 90. A
		// missing scale counts as 100.
		int level = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
		owner.batteryLevel = level;
		// 90 gives "0", "9", "0", and 100 gives "1", "0", "0".
		owner.hundreds = String.valueOf(level / 100 % 10);
		owner.tens = String.valueOf(level / 10 % 10);
		owner.ones = String.valueOf(level % 10);
		owner.batteryStatus = intent.getIntExtra("status", 0);
	}
}
