package com.lannoren.launcherbox;

/** A thumbnail to load for the list row at position. */
final class ImageRequest {
    final int position;
    final String path;

    ImageRequest(int position, String path) {
        this.position = position;
        this.path = path;
    }
}
