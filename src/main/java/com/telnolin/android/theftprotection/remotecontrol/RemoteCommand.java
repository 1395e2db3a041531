/*
 * Base for remote commands: executeFor first stores the sender's phone number in the
 * remoteControlSender preference, then runs the subclass's execute.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

public abstract class RemoteCommand {
    //package-private
    
    final void executeFor(Context context, String phone) {
        RemoteControlPreferences.remoteControlSender.setValue(context, phone);
        execute(context);
    }

    //protected
    
    protected abstract void execute(Context context);
}
