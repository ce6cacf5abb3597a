/*
 * Handles the result of a login attempt on the detail screen: it closes the wait dialog, then
 * reports a network error when no result came back, saves the typed user name and password when
 * loginrsp is "0", and otherwise shows a login error and reopens dialog 3.
 */
package com.lannoren.launcherbox;

import android.widget.Toast;

final class LoginResultTask implements Runnable {
	private OSLWDetail	detail;

	LoginResultTask(OSLWDetail detail) {
		this.detail = detail;
	}

	public final void run() {
		if (this.detail.finished == false) {
			this.detail.waitDialog.dismiss();
			if (this.detail.loginResult == null) {
				AppUtils.showAlert(this.detail, this.detail.getString(R.string.warning), R.drawable.warning, this.detail.getString(R.string.neterr));
			} else {
				String response = (String) this.detail.loginResult.get("loginrsp");
				if ("0".equals(response)) {
					String userName = this.detail.userEdit.getText().toString();
					String password = this.detail.passwordEdit.getText().toString();
					AppUtils.saveAccount(this.detail, userName, password);
				} else {
					Toast.makeText(this.detail, R.string.loginerr, Toast.LENGTH_LONG).show();
					this.detail.showDialog(3);
				}
			}
		}
	}
}
