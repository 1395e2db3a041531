package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

/**
 * Decides whether an incoming SMS is examined for a remote command at all.
 */
public abstract class MessageFilter {

    protected MessageFilter() {
    }

    protected abstract boolean matchesMessage(Context context,
            String phoneNumber, String messageString);

    /**
     * Final, so the context check always runs before the subclass. With no filter set, every SMS
     * is examined.
     */
    final boolean matches(Context context, String phoneNumber,
            String messageString) {
        assert context != null : "context cannot be null";
        return matchesMessage(context, phoneNumber, messageString);
    }
}
