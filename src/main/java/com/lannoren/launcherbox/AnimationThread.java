package com.lannoren.launcherbox;

import java.util.Vector;

/**
 * Moves, fades and turns the elements at the "step" rate while the engine animates.
 */
final class AnimationThread implements Runnable {
	private WallpaperEngine engine;

	AnimationThread(WallpaperEngine engine) {
		this.engine = engine;
	}

	public final void run() {
		while (engine.animating) {
			// Read on each pass, so a replaced element list is picked up.
			Vector elements = engine.elements;
			for (int idx = 0; elements != null && idx < elements.size(); idx++) {
				Screenlet screenlet = (Screenlet) elements.get(idx);
				if (!screenlet.isLocked() && !screenlet.isHidden())
					screenlet.update();
			}
			try {
				// Whole milliseconds: 25 fps sleeps 40 ms; defaultFps must not be 0.
				Thread.sleep(1000 / WallpaperEngine.defaultFps);
			} catch (InterruptedException e) {
			}
		}
	}
}
