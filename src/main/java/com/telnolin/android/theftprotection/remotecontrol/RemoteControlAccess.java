package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.telnolin.android.internal.theftprotection.PasswordManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks whether the remote control is enabled and verifies its password.
 */
public final class RemoteControlAccess {

    private static final List<Object> pending = new ArrayList<Object>();

    private static final Object lock = new Object();

    private static final PasswordManager passwordManager;
    static {
        // Built once when the class loads, from the unhashed and hashed password preferences.
        passwordManager = new PasswordManager(PasswordSettings.passwordNotHashed, PasswordSettings.passwordHash);
    }

    /**
     * @return true if the remote control support is enabled.
     */
    public static boolean isEnabled(Context context) {
        // When this returns true, the SMS receiver checks passwords here instead of through
        // ProtectionPolicy.
        return passwordManager.hasAnyPassword(context);
    }

    /**
     * @return true if the given password is authorized with control.
     */
    public static boolean isAuthorized(Context context, String password) {
        return passwordManager.verifyPassword(context, password);
    }

}
