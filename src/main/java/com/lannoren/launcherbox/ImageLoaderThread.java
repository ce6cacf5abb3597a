/*
 * Background worker for the store adapter's image queue. It waits on the queue while it is empty,
 * pops one request at a time, decodes the requested file, attaches the bitmap to the item at the
 * request's position and posts a notifier to the store's UI thread. Producers must notify on the
 * same queue object after adding a request, or the thread keeps waiting.
 */
package com.lannoren.launcherbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class ImageLoaderThread extends Thread {
    public boolean stopped = false;
    final StoreAdapter adapter;

    ImageLoaderThread(StoreAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Returns null on any decode failure, including running out of memory, so a single bad image
     * does not end the loop.
     */
    private static Bitmap loadBitmap(String file) {
        InputStream in = null;
        try {
            in = AppUtils.openStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;      // allow the bitmap to get booted from memory
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError oom) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            } // finally
        } // finally
    }

    @Override
    public final void run() {
        // stopped is checked only here. Interrupting a waiting thread throws out of wait into the
        // empty catch, after which the loop sees the flag.
        while (!stopped) {
            try {
                synchronized (adapter.loadQueue) {
                    if (adapter.loadQueue.size() == 0) {
                        adapter.loadQueue.wait();
                    }
                }

                if (adapter.loadQueue.size() > 0) {
                    ImageRequest request;
                    synchronized (adapter.loadQueue) {
                        request = (ImageRequest) adapter.loadQueue.pop();
                    }

                    StoreItem item = (StoreItem) adapter.getItem(request.position);
                    Bitmap bitmap = loadBitmap(request.path);
                    // Cleared even when decoding fails, so the item does not stay marked as
                    // loading.
                    item.loading = false;
                    if (bitmap != null) {
                        item.setBitmap(bitmap);
                        OSLWPubStore.getInstance().runOnUiThread(new ImageLoadedNotifier(this));
                    } // if
                } // if
            } catch (Exception e) {
            }
        } // while

        // stop the loader
        AppUtils.log("OSLWStoreAdapter.ImageLoader.run(): Stop image loader");
    }
}
