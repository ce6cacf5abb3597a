/*
 * Runnable that draws one frame of its LwpEngine when run.
 */
package com.lannoren.launcherbox;

final class UpdateRunnable implements Runnable {
    private LwpEngine	owner;

    UpdateRunnable(LwpEngine engine) {
	this.owner = engine;
    }

    public final void run() {
	this.owner.drawFrame();
    }
}
