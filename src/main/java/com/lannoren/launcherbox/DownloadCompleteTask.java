/*
 * Finishes a package download on the detail screen. Unless the screen has finished, it reports a
 * network or download error, or else checks the downloaded response, unzips the package from the
 * public package directory into a private one under the same key, marks it installed and swaps the
 * download panel for the installed panel. refreshState runs after every outcome, whether success
 * or failure.
 */
package com.lannoren.launcherbox;

import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

final class DownloadCompleteTask implements Runnable {
	private OSLWDetail	detail;

	DownloadCompleteTask(OSLWDetail detail) {
		this.detail = detail;
	}

	public final void run() {
		// Once the screen has finished, nothing is touched, not even refreshState.
		if (this.detail.finished == false) {
			if (this.detail.networkError) {
				AppUtils.showAlert(this.detail, this.detail.getString(R.string.warning), R.drawable.warning, this.detail.getString(R.string.neterr));
			} else if (this.detail.downloadFailed) {
				AppUtils.showAlert(this.detail, this.detail.getString(R.string.warning), R.drawable.warning, this.detail.getString(R.string.downloadfail));
			} else {
				// The server response is read back from n.txt in the temp directory and must pass
				// checkDownload before anything is unpacked.
				String htmlFileName = WallpaperEngine.tmpDir + "/n.txt";
				String html = AppUtils.readFile(htmlFileName);
				if (OSLWDetail.checkDownload(this.detail, html)) {
					String lwpkey = this.detail.extras.getString("lwpkey");
					AppUtils.log("OSLWDetail.downloadDone(): unpacking lwp " + lwpkey);
					String destDirectory = WallpaperEngine.privateLwpDir + "/" + lwpkey;
					
					String sourceFile = WallpaperEngine.lwpDir + "/" + lwpkey;
					
					// Both paths must resolve inside their base directories; a key such as "../x"
					// resolves outside and leads to the savefail toast.
					if (lwpkey != null && isInsideDir(WallpaperEngine.privateLwpDir, destDirectory) && isInsideDir(WallpaperEngine.lwpDir, sourceFile)) {
						File f = new File(destDirectory);
						if (f.exists())
							AppUtils.deleteDir(f, true);
						f.mkdirs();
						AppUtils.unzipFile(sourceFile, destDirectory);
						
						this.detail.installed = true;
						this.detail.installedPanel.setVisibility(View.VISIBLE);
						this.detail.downloadPanel.setVisibility(View.GONE);
						AppUtils.markInstalled(lwpkey);
						Toast.makeText(this.detail, R.string.saveok, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this.detail, R.string.savefail, Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this.detail, R.string.savefail, Toast.LENGTH_LONG).show();
			}
			this.detail.refreshState();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and adds a trailing
	 * separator to the base, so a base "/d/lwp" accepts "/d/lwp/a" but rejects "/d/lwp2/a" and
	 * "/d/lwp" itself; an IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
