/*
 * Shows the preview activity's managed dialog with id 0 on any click.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {

  private OSLWPreview pviewer;

  ShowDialogClickListener(OSLWPreview pviewer1) {
    pviewer = pviewer1;
  }

  @Override
  public void onClick(View v) {

    pviewer.showDialog(0);

  }

}
