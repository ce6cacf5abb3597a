package com.lannoren.launcherbox;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Shows a wait dialog and starts the sign-up thread; ActivityHolder closes the dialog.
 */
final class SignupClickListener implements View.OnClickListener {
    private OSLWRegister register;

    SignupClickListener(OSLWRegister register) {
        this.register = register;
    }

    @Override
    public final void onClick(View v) {
        // Indeterminate and not cancellable, so the form can't be used until ActivityHolder
        // dismisses it.
        register.progressDialog = ProgressDialog.show(register, null, register.getString(R.string.accessos), true, false);
        // signupTask does the network work off the UI thread.
        new Thread(null, register.signupTask, "MagentoBackground").start();
    }
}
