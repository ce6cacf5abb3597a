/*
 * Starts the store's login task on a new named thread, then shows a cancelable, indeterminate
 * progress dialog while it runs and keeps that dialog on the store activity.
 */
package com.lannoren.launcherbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class StoreBackgroundStartListener implements DialogInterface.OnClickListener {

  private OSLWPubStore m_Ctx;

  StoreBackgroundStartListener(OSLWPubStore ctx) {
    m_Ctx = ctx;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    new Thread(null, m_Ctx.loginTask, "MagentoBackground").start();
    m_Ctx.progressDialog =
      ProgressDialog.show(m_Ctx, null, m_Ctx.getString(R.string.accessos), true, true);
  }

}
