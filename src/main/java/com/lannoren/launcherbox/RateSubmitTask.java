package com.lannoren.launcherbox;

import java.net.URLEncoder;

final class RateSubmitTask implements Runnable {
    private OSLWDetail detail;
    private final String comment;

    RateSubmitTask(OSLWDetail lwpDetail, String comment) {
        detail = lwpDetail;
        this.comment = comment;
    }

    @Override
    public final void run() {
        String[] credentials = AppUtils.getCredentials(detail);
        if (credentials == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("key=").append(detail.extras.getString("lwpkey")).append("&");
        sb.append("username=").append(URLEncoder.encode(credentials[0])).append("&");
        sb.append("password=").append(URLEncoder.encode(credentials[1])).append("&");
        sb.append("rate=").append(String.valueOf(detail.ratingBar.getRating())).append("&");
        sb.append("comment=").append(URLEncoder.encode(comment));
        AppUtils.requestUrl(sb.insert(0, "http://www.lwp-rating.example/lwp_phone_rate.jsp?").toString());
    }
}
