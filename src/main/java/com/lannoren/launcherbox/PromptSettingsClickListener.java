package com.lannoren.launcherbox;

import android.content.Intent;
import android.view.View;

final class PromptSettingsClickListener implements View.OnClickListener {
    private OSLWPrompt prompt;

    PromptSettingsClickListener(OSLWPrompt lwpprompt) {
        prompt = lwpprompt;
    }

    @Override
    public final void onClick(View view) {
        Intent Settings = new Intent(prompt, OSLWSettings.class);
        prompt.startActivity(Settings);
    }
}
