/*
 * Handles a click on the animate help control: with an item selected in the preview it switches to
 * the animate tool, opens its panel, starts preview playback, selects the animate options and
 * shows the animate help; with no selection it shows a warning instead.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class AnimateHelpClickListener implements View.OnClickListener {
	private OSLWPreview preview;

	AnimateHelpClickListener(OSLWPreview preview) {
		this.preview = preview;
	}

	public final void onClick(View v) {
		// Any index below zero means no item is selected.
		if (this.preview.previewView.getSelectedIndex() >= 0) {
			this.preview.hidePanels();
			this.preview.selectTool(this.preview.animateButton);
			this.preview.updateTools();
			this.preview.animatePanel.setVisibility(View.VISIBLE);
			this.preview.previewView.setPlaying(true);
			this.preview.selectTool((View) this.preview.animateOptions);
			this.preview.panelHeight = this.preview.animatePanel.getHeight();
			this.preview.showHelp(R.string.help_animate_title, R.string.help_animate_text, R.drawable.animate);
		} else {
			AppUtils.showAlert(this.preview, this.preview.getString(R.string.warning), R.drawable.warning, this.preview.getString(R.string.help_select_first));
		}
	}
}
