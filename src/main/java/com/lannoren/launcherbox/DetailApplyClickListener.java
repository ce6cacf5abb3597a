/*
 * Click handler that moves on to a removal confirmation only when the wallpaper list file loads
 * with at least two entries, and otherwise shows a warning alert.
 */
package com.lannoren.launcherbox;

import android.view.View;

import java.util.Properties;

final class DetailApplyClickListener implements View.OnClickListener {
    private OSLWDetail detail;

    DetailApplyClickListener(OSLWDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(View view) {
        Properties listProp = AppUtils.loadProperties(WallpaperEngine.listFile);
        // A list that fails to load or has fewer than two entries leads to the warning.
        if ((listProp != null) && (listProp.size() >= 2)) {
            detail.confirmRemove();
        } else {
            AppUtils.showAlert(detail, detail.getString(R.string.warning), R.drawable.warning, detail.getString(R.string.lwpinuse));
        }
    }
}
