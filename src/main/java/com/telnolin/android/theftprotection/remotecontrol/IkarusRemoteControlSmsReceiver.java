/*
 * Handles incoming SMS broadcasts by decoding each PDU, filtering it, splitting it into a command
 * key and a password, and matching the key against the shared command registry. When a known
 * command is found, the broadcast is aborted. If the password is authorized, the command is posted
 * to the handler given to setHandler; otherwise the wrong-password listener, if any, is told. The
 * handler, listener, filter and password requirement are static and guarded by one shared lock.
 * setHandler must run before any SMS arrives, or every message is dropped with an error log.
 * Authorization goes to RemoteControlAccess when it holds a password, and otherwise to
 * ProtectionPolicy.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.PasswordNotSavedException;
import com.telnolin.android.theftprotection.ProtectionChecker;
import com.telnolin.android.theftprotection.ProtectionPolicy;

import java.util.regex.Pattern;

/**
 * Receives SMS messages and, if they contain a known remote command, runs it.
 * <p>
 * A command SMS has the form <code>command</code>, separator, <code>password</code>.
 * The separator is read from {@link RemoteControlPreferences#commandPasswordSeparator}.
 * If the password is wrong, the registered {@link WrongPasswordListener} is notified.
 */
public final class IkarusRemoteControlSmsReceiver extends BroadcastReceiver {
    /**
     * When false, a message that contains no separator is run as a command without any password.
     */
    private static boolean requirePassword = true;
    /**
     * Guards all static state in this class. onReceive holds it for the whole batch, and
     * handleMessage and notifyWrongPassword take it again, which Java's reentrant monitors allow.
     */
    private static final Object lock = new Object();
    private static Handler handler;
    private static WrongPasswordListener wrongPasswordListener = null;
    private static MessageFilter messageFilter = null;

    static void setHandler(Handler handler) {
        synchronized (lock) {
            IkarusRemoteControlSmsReceiver.handler = handler;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (lock) {
            
            // Without a handler there is nowhere to post commands, so the whole broadcast is
            // ignored.
            if (handler == null) {
                Log.e("No handler set. Guess: did you call RemoteControl.initialize in the onCreate method of your Application subclass?");
                return;
            }
            
            // Returning here without abortBroadcast lets the SMS reach other receivers untouched.
            if (RemoteControlPreferences.requireDeviceAdminForAllCommands.getValue(context)
                    && !ProtectionChecker.isEnabled(context)) {
                Log.w("Device administrator not set, forwarding SMS to default SMS app");
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds one byte array per message part, and each part is handled
                // on its own.
                Object[] messages = (Object[]) bundle.get("pdus");
                if (messages != null) {
                    for (Object pdu : messages) {
                        SmsMessage sms = null;
                        // A PDU that fails to decode is logged and skipped, and the remaining PDUs
                        // are still handled.
                        try {
                            sms = SmsMessage.createFromPdu((byte[]) pdu);
                        } catch (Exception e) {
                            Log.e("Creating or processing SMS", e);
                        }
                        
                        if (sms != null) {
                            handleMessage(context, sms);
                        }
                    } 
                }
            }
        }
    }
    
    private void handleMessage(Context context, SmsMessage sms) {
        assert sms != null : "SMS message cannot be null";
        
        String phone = sms.getOriginatingAddress();
        String messageBody = sms.getMessageBody();
        
        synchronized (lock) {
            // A null filter accepts every message.
            boolean matchesAdditionalRequirements = 
                    messageFilter == null || messageFilter.matches(context, phone, messageBody);
            
            if (matchesAdditionalRequirements) {
                try {
                    // Parsing only happens when remote control has a password or the protection
                    // policy is active, and an empty password also fails authorization.
                    if (isEnabled(context) && !isAuthorized(context, "")) {
                        // With the default ":", "lock : pw" gives "lock " and " pw", and the
                        // getters trim these. "a:b:c" gives three parts and is ignored.
                        // String.split drops trailing empty strings, so "lock:" yields one part.
                        // Pattern.quote makes separators such as "." match literally.
                        String[] messageParts = messageBody.split(Pattern.quote(RemoteControlPreferences.commandPasswordSeparator.getValue(context)));
                        if (messageParts.length == 2) {
                            String commandKey = getCommandKey(messageParts);
                            // RemoteControl.isEnabled() chooses whether keys are matched ignoring
                            // case.
                            RemoteCommand remoteCommand = findCommand(commandKey, RemoteControl.isEnabled());
                            if (remoteCommand != null) {
                                // The broadcast is aborted for any known command, even one with a
                                // wrong password, so receivers after this one do not get the SMS.
                                this.abortBroadcast();
                                String password = getPassword(messageParts);
                                if (isAuthorized(context, password)) {
                                    runCommand(remoteCommand, phone, context);
                                } else {
                                    notifyWrongPassword(context, phone, commandKey, password);
                                }
                            }
                        } else if (!requirePassword && messageParts.length == 1) {
                            // support for non-password-protected commands
                            RemoteCommand remoteCommand = findCommand(messageParts[0], RemoteControl.isEnabled());
                            // In this branch the whole body is used as the key without trimming.
                            if (remoteCommand != null) {
                                this.abortBroadcast();
                                runCommand(remoteCommand, phone, context);
                            }
                        }
                    }
                } catch (PasswordNotSavedException e) {
                    // If a password check throws this exception, the message is dropped with only
                    // a warning.
                    Log.w("No IkarusRemoteControlPassword set. Hint: was the password cleared roughly at the same time an SMS arrived?", e);
                }
            }
        }
    }
    
    /**
     * Callers must pass exactly two parts, and the assertions check this only when assertions are
     * enabled.
     */
    private static String getCommandKey(String[] messageParts) {
        assert messageParts != null : "message parts cannot be null";
        assert messageParts.length == 2 : "message parts must have two elements, has " + messageParts.length + " elements";
        return messageParts[0].trim();
    }
    
    private static String getPassword(String[] messageParts) {
        assert messageParts != null : "message parts cannot be null";
        assert messageParts.length == 2 : "message parts must have two elements, has " + messageParts.length + " elements";
        return messageParts[1].trim();
    }
    
    /**
     * A null result, logged as a warning, tells the caller the message is not a command.
     */
    private static RemoteCommand findCommand(String key, boolean caseInsensitivity) {
        RemoteCommand command = RemoteControl.commands.find(key, caseInsensitivity);
        
        if (command == null) {
            Log.w("Received unknown command or sms does not contain a remote command");
        }
        
        return command;
    }
    
    /**
     * True when RemoteControlAccess has any password saved or the protection policy is active.
     */
    private static boolean isEnabled(Context context) {
        return RemoteControlAccess.isEnabled(context) || ProtectionPolicy.isActive(context);
    }

    /**
     * Whenever RemoteControlAccess has a password it alone decides, and ProtectionPolicy is
     * consulted only otherwise.
     */
    private static boolean isAuthorized(Context context, String password) {
        return RemoteControlAccess.isEnabled(context) 
                ? RemoteControlAccess.isAuthorized(context, password)
                : ProtectionPolicy.canPerform(context, password);
    }

    private void runCommand(final RemoteCommand remoteCommand, final String phone, final Context context) {
        // The command runs later on the handler's looper thread, outside the lock and after
        // onReceive returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                remoteCommand.executeFor(context, phone);
            }
        });
    }

    /**
     * A null listener means wrong passwords are silently ignored.
     */
    private static void notifyWrongPassword(Context context, String phone, String key, String password) {
        synchronized (lock) {
            if (wrongPasswordListener != null) {
                wrongPasswordListener.notifyWrongPassword(context, phone, key, password);
            }
        }
    }
}
