/*
 * Closes the registration activity it was given when its view is clicked, without sending
 * anything.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private OSLWRegister register;

    CancelClickListener(OSLWRegister register) {
        this.register = register;
    }

    @Override
    public final void onClick(View v) {
        register.finish();
    }
}
