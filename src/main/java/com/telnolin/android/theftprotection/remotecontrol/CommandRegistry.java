/*
 * Keeps a map from command key to RemoteCommand, and every access is synchronized on the registry.
 * Lookup is either an exact hash lookup or a linear scan that compares keys ignoring case.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import java.util.HashMap;
import java.util.Map;

final class CommandRegistry {
    private final Map<String, RemoteCommand> commands = new HashMap<String, RemoteCommand>();

    synchronized void register(String key, RemoteCommand command) {
        assert key != null : "key cannot be null";
        assert command != null : "command cannot be null";
        commands.put(key, command);
    }
    
    synchronized RemoteCommand find(String key, boolean caseInsensitive) {
        assert key != null : "key cannot be null";

        if (caseInsensitive) {
            // The first match in HashMap iteration order wins, so for keys that differ only in
            // case, such as "LOCK" and "lock", which one is returned is not defined.
            for (Map.Entry<String, RemoteCommand> entry : commands.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    return entry.getValue();
                }
            }
            
            return null;
        } else {
            return commands.get(key);
        }
    }
}
