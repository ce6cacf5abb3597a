package com.lannoren.launcherbox;

import android.graphics.Bitmap;

/** One package in a store list: its key, name, thumbnail location and, once loaded, the thumbnail. */
final class StoreItem {
    /** True while the thumbnail is queued or being loaded. */
    public boolean loading = false;
    private final String key;
    private final String name;
    private final String thumb;
    private Bitmap bitmap;

    StoreItem(String key, String name, String thumb) {
        this.key = key;
        this.name = name;
        this.thumb = thumb;
    }

    public final String getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }

    public final String getThumb() {
        return thumb;
    }

    /**
     * Synchronized because the loader thread sets the bitmap while getView reads it on the UI
     * thread.
     */
    public final synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public final synchronized void setBitmap(Bitmap b) {
        bitmap = b;
    }
}
