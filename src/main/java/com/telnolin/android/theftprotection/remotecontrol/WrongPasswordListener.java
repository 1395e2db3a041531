package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

/**
 * Can be subclassed to be notified when a remote command arrives with a
 * password that does not match.
 */
public abstract class WrongPasswordListener {

    protected WrongPasswordListener() {
    }

    protected abstract void onWrongPassword(Context context, String phone,
            String commandKey, String password);

    /**
     * The SMS receiver calls this while holding its lock. The password is the trimmed text after
     * the separator. The phone number is passed on unchecked.
     */
    final void notifyWrongPassword(Context context, String phone,
            String commandKey, String password) {
        assert context != null : "context cannot be null";
        assert commandKey != null : "command key cannot be null";
        assert password != null : "wrong password cannot be null";

        onWrongPassword(context, phone, commandKey, password);
    }
}
