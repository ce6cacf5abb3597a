/*
 * Confirmed-delete handler for the wallpaper last selected in the store list. It removes the same
 * files and list entry as the detail screen's delete, then reloads the list so the entry
 * disappears.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

import java.io.File;

final class StoreDeleteListener implements DialogInterface.OnClickListener {
    private OSLWMyStore store;

    StoreDeleteListener(OSLWMyStore lwpstore) {
        store = lwpstore;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Read before deletion and compared afterwards. If the deleted key was current, the first
        // remaining list key is applied, or nothing when the list is empty.
        String currentKey = AppUtils.readFile(WallpaperEngine.defaultFile);
        String key = store.selectedKey;
        AppUtils.deleteDir(new File(WallpaperEngine.privateLwpDir + "/" + key), true);
        new File(WallpaperEngine.lwpDir + "/" + store.selectedKey).delete();
        new File(WallpaperEngine.lwpDir + "/" + store.selectedKey + ".p").delete();
        new File(WallpaperEngine.modDir + "/" + store.selectedKey).delete();
        AppUtils.removeFromList(WallpaperEngine.listFile, store.selectedKey);
        AppUtils.clearWallpaperData(store.selectedKey);
        if (key.equals(currentKey)) {
            currentKey = AppUtils.getFirstKey(WallpaperEngine.listFile);
            if (currentKey != null) {
                AppUtils.applyWallpaper(store, currentKey);
            } // if
        } // if
        store.adapter.reload();
    }

}
