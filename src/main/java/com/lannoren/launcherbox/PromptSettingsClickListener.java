/*
 * View click handler that opens the settings activity from the prompt activity, leaving the prompt
 * in place underneath it.
 */
package com.lannoren.launcherbox;

import android.content.Intent;
import android.view.View;

final class PromptSettingsClickListener implements View.OnClickListener {
    private OSLWPrompt prompt;

    PromptSettingsClickListener(OSLWPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(prompt, OSLWSettings.class);
        prompt.startActivity(intent);
    }
}
