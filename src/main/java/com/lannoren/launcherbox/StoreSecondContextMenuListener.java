/*
 * Opens the context menu of the store's secondContextMenuView on any click of the view this
 * listener is attached to.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class StoreSecondContextMenuListener implements View.OnClickListener {

  private OSLWPubStore m_Ctx;

  StoreSecondContextMenuListener(OSLWPubStore ctx) {
    m_Ctx = ctx;
  }

  @Override
  public void onClick(View v) {
    m_Ctx.secondContextMenuView.showContextMenu();
  }

}
