/*
 * Background job that posts the user's rating and comment for the wallpaper shown in the detail
 * screen, signed with the stored account. It sends nothing when no credentials are stored.
 */
package com.lannoren.launcherbox;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class RateSubmitTask implements Runnable {
    private OSLWDetail detail;
    private final String comment;

    RateSubmitTask(OSLWDetail detail, String comment) {
        this.detail = detail;
        this.comment = comment;
    }

    @Override
    public final void run() {
        // Index 0 holds the user name and index 1 the password.
        String[] credentials = AppUtils.getCredentials(detail);
        if (credentials == null) {
            return;
        }
        // The account travels in the body of an https POST, not in the URL.
        List params = new ArrayList();
        params.add(new BasicNameValuePair("key", detail.extras.getString("lwpkey")));
        params.add(new BasicNameValuePair("username", credentials[0]));
        params.add(new BasicNameValuePair("password", credentials[1]));
        // The rating bar is read when the task runs, not when the task was created.
        params.add(new BasicNameValuePair("rate", String.valueOf(detail.ratingBar.getRating())));
        params.add(new BasicNameValuePair("comment", comment));
        AppUtils.httpPost("https://www.lwp-rating.example/lwp_phone_rate.jsp", params);
    }
}
