/*
 * Click handler that asks the given preview activity to refresh, whichever view was clicked.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class PreviewRefreshListener9 implements View.OnClickListener {

  private OSLWPreview pviewer;
  PreviewRefreshListener9(OSLWPreview pviewer1) {
    pviewer = pviewer1;
  }

  @Override
  public void onClick(View v) {
    pviewer.refresh();
  }

}
