/*
 * Starts the store activity's search through onSearchRequested whenever the attached view is
 * clicked.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class StoreSearchListener implements View.OnClickListener {

  private OSLWPubStore m_Ctx;

  StoreSearchListener(OSLWPubStore ctx) {
    m_Ctx = ctx;
  }

  @Override
  public void onClick(View v) {
    m_Ctx.onSearchRequested();
  }

}
