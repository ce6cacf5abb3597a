package com.lannoren.launcherbox;

import android.app.AlertDialog;

/**
 * The result step of a sign-up, run on the UI thread: the check's message, a network error, the
 * server's refusal, or its welcome whose OK closes the screen.
 */
final class ActivityHolder implements Runnable {
    final OSLWRegister activity;

    ActivityHolder(OSLWRegister activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The dialog may never have been shown, so it is checked for null.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // A message from the local check is shown before any reply; a null reply means the request
        // failed.
        if (activity.errorMessage.length() > 0) {
            activity.showMessage(activity.errorMessage);
        } else if (activity.response == null) {
            AppUtils.showAlert(activity, activity.getString(R.string.warning), R.drawable.warning, activity.getString(R.string.neterr));
        } else if ("0".equals(activity.response.get("signuprsp"))) {
            new AlertDialog.Builder(activity).setIcon(R.drawable.icon).setTitle(R.string.signup)
                    .setMessage((String) activity.response.get("msg")).setCancelable(false)
                    .setPositiveButton(R.string.ok, new FinishOnClickListener(this)).show();
        } else {
            activity.showMessage((String) activity.response.get("msg"));
        }
    }
}
