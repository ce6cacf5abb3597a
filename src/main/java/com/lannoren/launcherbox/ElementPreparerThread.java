/*
 * Walks the engine's element list once, calling onClick on each element that is neither locked nor
 * hidden.
 */
package com.lannoren.launcherbox;

import java.util.Vector;

/**
 * The shake work: each element plays its shake sound.
 */
final class ElementPreparerThread implements Runnable {
	private WallpaperEngine engine;

	ElementPreparerThread(WallpaperEngine engine) {
		this.engine = engine;
	}

	public final void run() {
		// The field is read once into a local, so the loop keeps one list; a null list skips the
		// loop.
		Vector elements = engine.elements;
		for (int idx = 0; elements != null && idx < elements.size(); idx++) {
			Screenlet screenlet = (Screenlet) elements.get(idx);
			if (!screenlet.isLocked() && !screenlet.isHidden())
				screenlet.onClick();
		}
	}
}
