package com.lannoren.launcherbox;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only letters and digits into the user name field: typed or pasted text holding anything
 * else is dropped.
 */
final class UsernameFilter implements InputFilter {
    private OSLWRegister register;

    UsernameFilter(OSLWRegister register) {
        this.register = register;
    }

    /**
     * One bad character rejects the whole insert: "" replaces the range with nothing, and null
     * keeps the input as typed. Pasting "ab-c" inserts nothing. Deletions have an empty source
     * range and always pass.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }
}
