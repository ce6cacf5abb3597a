package com.lannoren.launcherbox;

import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.http.message.BasicNameValuePair;

/**
 * Downloads a package on a worker thread: the server's text reply goes to tmp/n.txt, the archive to
 * lwp/<key> (with progress sent to DownloadProgressHandler) and its preview to lwp/<key>.p. Then
 * DownloadCompleteTask installs it, or reports the failure, on the UI thread.
 */
final class DetailDownloadTask implements Runnable {
    private final OSLWDetail detail;

    DetailDownloadTask(DetailDownloadListener listener) {
        detail = listener.detail;
        // Built on the UI thread, so the progress dialog is up before the first message.
        detail.showProgress();
    }

    @Override
    public final void run() {
        // Reset on each run, before anything can fail.
        detail.networkError = false;
        detail.downloadFailed = false;
        String key = detail.extras.getString("lwpkey");
        String[] account = AppUtils.getCredentials(detail);
        try {
            String reply = AppUtils.httpPost(OSLWPubStore.STORE_URL + "lwp_phone_download.jsp?key=" + URLEncoder.encode(key),
                    Arrays.asList(new BasicNameValuePair("username", account[0]), new BasicNameValuePair("password", account[1])));
            // No reply counts as a network error, like an exception.
            if (reply == null) {
                throw new IOException("no reply");
            }
            new File(WallpaperEngine.tmpDir).mkdirs();
            new File(WallpaperEngine.lwpDir).mkdirs();
            new File(WallpaperEngine.modDir).mkdirs();
            new File(WallpaperEngine.cacheDir).mkdirs();
            AppUtils.writeFile(WallpaperEngine.tmpDir + "/n.txt", reply);
            Hashtable ticket = AppUtils.parseResponse(reply);
            // Only downloadrsp "0" downloads; any other answer sets neither flag.
            if ("0".equals(ticket.get("downloadrsp"))) {
                HttpURLConnection conn = (HttpURLConnection) AppUtils.openConnection((String) ticket.get("url"));
                File file = new File(WallpaperEngine.lwpDir + "/" + key);
                // -1 when the server sends no length; that never equals the bytes saved, so it
                // counts as failed.
                long total = conn.getContentLength();
                // A cancelled or cut-off download saves fewer bytes than total, so the partial
                // file is deleted.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || save(conn.getInputStream(), file, total) != total) {
                    detail.downloadFailed = true;
                    file.delete();
                } else {
                    // Total 0 sends no progress; the preview may be a URL or a file path.
                    save(AppUtils.openStream((String) ticket.get("thumb")), new File(file.getPath() + ".p"), 0);
                }
            }
        } catch (IOException e) {
            AppUtils.log("OSLWDetail.download(): " + e);
            detail.networkError = true;
        } finally {
            // In finally, so the UI step runs after success, failure and cancel alike.
            detail.runOnUiThread(new DownloadCompleteTask(detail));
        }
    }

    /** Copies in to file until it ends or the download is cancelled; reports progress when total > 0. */
    private long save(InputStream in, File file, long total) throws IOException {
        OutputStream out = new FileOutputStream(file);
        long current = 0;
        try {
            byte[] buf = new byte[8192];
            int n;
            // Cancel is checked before each read, so it stops mid-file.
            while (!detail.cancelled && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                current += n;
                if (total > 0) {
                    Message msg = detail.handler.obtainMessage();
                    Bundle data = new Bundle();
                    // Type 1000 carries total and current bytes.
                    data.putInt("type", 1000);
                    data.putLong("total", total);
                    data.putLong("current", current);
                    msg.setData(data);
                    detail.handler.sendMessage(msg);
                }
            }
        } finally {
            in.close();
            out.close();
        }
        return current;
    }
}
