package com.lannoren.launcherbox;

import java.util.Vector;

/**
 * Hands the next photo to each photo element every photo_next_timeout seconds, or at once when
 * the element asks for it (touch erase), while the engine animates.
 */
final class PhotoThread implements Runnable {
	private WallpaperEngine engine;

	PhotoThread(WallpaperEngine engine) {
		this.engine = engine;
	}

	public final void run() {
		// 0 makes the first pass a timeout, so each photo element gets a photo at once.
		long due = 0;
		while (engine.animating) {
			boolean timeout = System.currentTimeMillis() >= due;
			if (timeout)
				due = System.currentTimeMillis() + WallpaperEngine.photoNextTimeout * 1000L;
			Vector elements = engine.elements;
			ScriptRunner photos = engine.scripts;
			for (int idx = 0; elements != null && photos != null && idx < elements.size(); idx++) {
				if (elements.get(idx) instanceof PhotoElement) {
					PhotoElement photo = (PhotoElement) elements.get(idx);
					// One file per element per pass, so several elements take successive files.
					if (timeout || photo.skip) {
						photo.skip = false;
						String file = photos.nextFile();
						if (file == null) {
							// After the last photo the list starts over; an empty list gives null
							// twice and nothing is shown.
							photos.rewind();
							file = photos.nextFile();
						}
						if (file != null)
							photo.show(file);
					}
				}
			}
			try {
				// Polls every 100 ms, so a touch skip is taken soon and the loop ends soon after
				// animating is cleared.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}
