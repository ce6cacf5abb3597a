/*
 * Backs a store list with StoreItem rows, each a TextView showing the package name with a 96x96
 * thumbnail on its left. When a row without a bitmap is drawn, getView marks the item as loading,
 * pushes an ImageRequest for its thumb onto loadQueue and notifies it. setActive starts or stops
 * the ImageLoaderThread that is given this adapter. Items are filled through add, clearItems or
 * reload; add does not notify the list, so its caller calls notifyDataSetChanged.
 */
package com.lannoren.launcherbox;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Stack;
import java.util.TreeSet;

/**
 * The rows of a store list: a thumbnail and a name per package. Thumbnails are loaded in the
 * background by an ImageLoaderThread through loadQueue while the adapter is active.
 */
final class StoreAdapter extends BaseAdapter {
    /**
     * Shared with the loader thread; every access here locks the stack itself.
     */
    final Stack loadQueue = new Stack();
    /** The server's page total, shown as "Page x/N". */
    int pageCount = 0;
    private final Context context;
    private final ArrayList<StoreItem> items = new ArrayList<StoreItem>();
    private ImageLoaderThread loader;

    StoreAdapter(Context ctx) {
        context = ctx;
    }

    public final void add(StoreItem item) {
        items.add(item);
    }

    public final void clearItems() {
        items.clear();
        // Emptying the queue means no request for a position in the old list stays pending.
        synchronized (loadQueue) {
            loadQueue.clear();
        }
    }

    public final void resetPaging() {
        pageCount = 0;
    }

    /** Lists the installed packages of oslw.list, by key. */
    public final void reload() {
        clearItems();
        Properties list = AppUtils.loadProperties(WallpaperEngine.listFile);
        if (list != null) {
            // The TreeSet sorts the keys, so keys "b" and "a" are listed as a, then b; each thumb
            // path is lwpDir/key.p.
            for (String key : new TreeSet<String>(list.stringPropertyNames())) {
                items.add(new StoreItem(key, list.getProperty(key), WallpaperEngine.lwpDir + "/" + key + ".p"));
            }
        }
        notifyDataSetChanged();
    }

    public final synchronized void setActive(boolean active) {
        // A new thread starts only when none is alive, so repeated setActive(true) calls do not
        // run two loaders.
        if (active && (loader == null || !loader.isAlive())) {
            loader = new ImageLoaderThread(this);
            loader.start();
        } else if (!active && loader != null) {
            // The flag is set before the notify so that a loader waiting on the queue wakes up and
            // sees it.
            loader.stopped = true;
            synchronized (loadQueue) {
                loadQueue.notify();
            }
            loader = null;
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView is reused as convertView; any other view is replaced by a new row.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        StoreItem item = items.get(position);
        row.setText(item.getName());
        row.setCompoundDrawablePadding(8);
        Drawable thumb;
        if (item.getBitmap() != null) {
            thumb = new BitmapDrawable(context.getResources(), item.getBitmap());
            thumb.setBounds(0, 0, 96, 96);
        } else {
            thumb = context.getResources().getDrawable(R.drawable.icon);
            thumb.setBounds(0, 0, 96, 96);
            // The loading flag queues each item at most once however often its row is redrawn;
            // items without a thumb keep the app icon.
            if (!item.loading && item.getThumb() != null) {
                item.loading = true;
                synchronized (loadQueue) {
                    loadQueue.push(new ImageRequest(position, item.getThumb()));
                    loadQueue.notify();
                }
            }
        }
        row.setCompoundDrawables(thumb, null, null, null);
        return row;
    }
}
