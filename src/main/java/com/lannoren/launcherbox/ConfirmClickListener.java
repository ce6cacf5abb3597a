package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

  private OSLWSelectActivity act;

  ConfirmClickListener(OSLWSelectActivity activity) {
    act = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Starts loading the application list to pick from.
    OSLWSelectActivity.startLoading(act);
  }

}
