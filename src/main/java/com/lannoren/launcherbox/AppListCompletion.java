package com.lannoren.launcherbox;

final class AppListCompletion implements Runnable {

  private OSLWSelectActivity act;

  AppListCompletion(OSLWSelectActivity activity) {
    act = activity;
  }

  @Override
  public void run() {

    act.progressDialog.dismiss();
    // Unless the loading was cancelled the list is filled; otherwise the activity just ends.
    if (!act.loadCancelled) {
      OSLWSelectActivity.fillList(act);
    } else {
      act.finish();
    }

  }

}
