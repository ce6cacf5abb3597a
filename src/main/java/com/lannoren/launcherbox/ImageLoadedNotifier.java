package com.lannoren.launcherbox;

/** Runs on the UI thread after a thumbnail has arrived, so the list shows it. */
final class ImageLoadedNotifier implements Runnable {
    private final ImageLoaderThread loader;

    ImageLoadedNotifier(ImageLoaderThread t) {
        loader = t;
    }

    @Override
    public final void run() {
        loader.adapter.notifyDataSetChanged();
    }
}
