package com.lannoren.launcherbox;

/**
 * Runs the sign-up (checks and post) off the UI thread.
 */
final class SignupTask implements Runnable {
    private OSLWRegister register;

    SignupTask(OSLWRegister register) {
        this.register = register;
    }

    @Override
    public final void run() {
        // Runs on the thread SignupClickListener starts, not the UI thread.
        OSLWRegister.performSignup(register);
    }
}
