package com.lannoren.launcherbox;

final class AppListCompletion implements Runnable {

  private OSLWSelectActivity act;

  AppListCompletion(OSLWSelectActivity act1) {
    act = act1;
  }

  @Override
  public void run() {

    act.progressDialog.dismiss();
    // If the list is not ready the user picks a locker; otherwise the activity just ends.
    if (!act.listReady) {
      act.showLockerSelectionAlert();
    } else {
      act.finish();
    }

  }

}
