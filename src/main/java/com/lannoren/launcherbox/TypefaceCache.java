/*
 * Loads typefaces from files under a base directory and keeps each one by file name, so repeated
 * requests reuse the same Typeface.
 */
package com.lannoren.launcherbox;

import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

public final class TypefaceCache {
	private String basePath;
	private Hashtable cache;

	public TypefaceCache(String basePath) {
		this.basePath = basePath;
	}

	public final Typeface load(String filename) {
		// A null or empty name returns null without creating the cache.
		if (filename == null || filename.length() == 0)
			return null;
		Typeface typeface = null;
		if (cache == null) {
			cache = new Hashtable();
		}
		typeface = (Typeface) cache.get(filename);
		if (typeface == null) {
			// A name such as "a.ttf" with base "/x" loads "/x/a.ttf"; a null result is returned
			// without being cached, so a later call tries again.
			typeface = Typeface.createFromFile(basePath + File.separator + filename);
			if (typeface == null)
				return null;
			cache.put(filename, typeface);
		}
		return typeface;
	}
}
