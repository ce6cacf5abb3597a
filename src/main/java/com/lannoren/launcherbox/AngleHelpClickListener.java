/*
 * Handles a click on the angle help control of the preview screen: with an item selected it opens
 * the angle tool panel and its help, otherwise it warns that an item must be selected first.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class AngleHelpClickListener implements View.OnClickListener {
	private OSLWPreview preview;

	AngleHelpClickListener(OSLWPreview preview) {
		this.preview = preview;
	}

	public final void onClick(View v) {
		// A negative selected index means no item is selected, so the panel would have nothing to
		// act on.
		if (this.preview.previewView.getSelectedIndex() >= 0) {
			this.preview.hidePanels();
			this.preview.selectTool(this.preview.angleButton);
			this.preview.updateTools();
			this.preview.anglePanel.setVisibility(View.VISIBLE);
			this.preview.panelHeight = this.preview.anglePanel.getHeight();
			this.preview.showHelp(R.string.help_angle_title, R.string.help_angle_text, R.drawable.angle);
		} else {
			AppUtils.showAlert(this.preview, this.preview.getString(R.string.warning), R.drawable.warning, this.preview.getString(R.string.help_select_first));
		}
	}
}
