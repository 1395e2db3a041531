package com.telnolin.android.theftprotection.remotecontrol;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registry of remote commands that can be sent by SMS.
 */
public final class RemoteControl {

    private static final List<Object> pending = new ArrayList<Object>();
    private static final Object lock = new Object();
    private static boolean started = false;
    static final CommandRegistry commands = new CommandRegistry();

    // Used by the SMS receiver to decide whether command keys are matched ignoring case.
    static boolean isEnabled() {
        return enabled;
    }
    
    private static volatile boolean enabled = false;

    /**
     * Sets up the remote control. To be called in the onCreate method of the Application
     * subclass; commands then run on the main thread.
     */
    public static void initialize() {
        // new Handler() binds to the calling thread's Looper, so commands run on that thread. On a
        // thread without a Looper it throws.
        IkarusRemoteControlSmsReceiver.setHandler(new Handler());
    }

    /**
     * Registers a command that an SMS starting with key runs.
     */
    public static void registerCommand(String key, RemoteCommand command) {
        // A later registration with the same key replaces the earlier one. The key is compared
        // with the trimmed text before the separator.
        commands.register(key, command);
    }
}
