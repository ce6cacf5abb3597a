/*
 * Confirmed-delete handler for the wallpaper shown in the detail screen. It removes the
 * wallpaper's private directory, package file, .p file and mod file, drops it from the list,
 * switches the panels back to download and clears its stored data. If the wallpaper was the
 * current one, another is applied.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;

final class DetailDeleteListener implements DialogInterface.OnClickListener {
    private OSLWDetail detail;

    DetailDeleteListener(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Read before anything is removed, then compared at the end to tell whether the current
        // wallpaper was deleted.
        String curWallPaperKey = AppUtils.readFile(WallpaperEngine.defaultFile);

        File file = new File(WallpaperEngine.privateLwpDir + "/" + detail.extras.getString("lwpkey"));
        AppUtils.deleteDir(file, true);

        file = new File(WallpaperEngine.lwpDir + "/" + detail.extras.getString("lwpkey"));
        file.delete();
        file = new File(WallpaperEngine.lwpDir + "/" + detail.extras.getString("lwpkey") + ".p");
        file.delete();
        file = new File(WallpaperEngine.modDir + "/" + detail.extras.getString("lwpkey"));
        file.delete();
        AppUtils.removeFromList(WallpaperEngine.listFile, detail.extras.getString("lwpkey"));

        detail.installed = false;
        detail.installedPanel.setVisibility(View.GONE);
        detail.downloadPanel.setVisibility(View.VISIBLE);
        AppUtils.clearWallpaperData(detail.extras.getString("lwpkey"));
        if (detail.extras.getString("lwpkey").equals(curWallPaperKey)) {
            // The first remaining list key takes its place; with an empty list, nothing is
            // applied.
            String nextPaper = AppUtils.getFirstKey(WallpaperEngine.listFile);
            if (nextPaper != null) {
                AppUtils.applyWallpaper(detail, nextPaper);
            }
        }
    }

}
