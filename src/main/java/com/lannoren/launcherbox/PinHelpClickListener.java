/*
 * Opens the pin tool for the selected preview element. It hides the other panels and selects and
 * refreshes the tools. It then shows one of fix/unfix and one of play/pause to match the element's
 * state, and finally shows the pin panel and its help. With no selection it only warns.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class PinHelpClickListener implements View.OnClickListener {

  private OSLWPreview pviewer;

  PinHelpClickListener(OSLWPreview pviewer1) {
    pviewer = pviewer1;
  }

  @Override
  public void onClick(View v) {
    if (pviewer.previewView.getSelectedIndex() >= 0) {
      pviewer.hidePanels();
      pviewer.selectTool(pviewer.pinTool);
      pviewer.updateTools();
      // A fixed element offers unfix, and an unfixed one offers fix.
      if (pviewer.previewView.isSelectedFixed()) {
        pviewer.fixButton.setVisibility(View.GONE);
        pviewer.unfixButton.setVisibility(View.VISIBLE);
      } else {
        pviewer.unfixButton.setVisibility(View.GONE);
        pviewer.fixButton.setVisibility(View.VISIBLE);
      }
      // A locked element shows pause, and any other shows play.
      if (pviewer.previewView.isSelectedLocked()) {
        pviewer.pauseButton.setVisibility(View.VISIBLE);
        pviewer.playButton.setVisibility(View.GONE);
      } else {
        pviewer.playButton.setVisibility(View.VISIBLE);
        pviewer.pauseButton.setVisibility(View.GONE);
      }

      pviewer.pinPanel.setVisibility(View.VISIBLE);
      pviewer.panelHeight = pviewer.pinPanel.getHeight();
      pviewer.showHelp(R.string.help_pin_title, R.string.help_pin_text, R.drawable.view);
    } else {
      AppUtils.showAlert(pviewer, pviewer.getString(R.string.warning), R.drawable.warning,
          pviewer.getString(R.string.help_select_first));
    }
  }
}
