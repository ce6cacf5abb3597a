/*
 * On click, leaves edit mode, disables the preview view and then starts its animation, in that
 * order.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {

  private OSLWPreview pviewer;

  ResetClickListener(OSLWPreview pviewer1) {
    pviewer = pviewer1;
  }

  @Override
  public void onClick(View v) {

    pviewer.setEditMode(false);
    pviewer.previewView.setEnabled(false);
    pviewer.previewView.startAnimation();

  }

}
