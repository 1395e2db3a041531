package com.telnolin.android.internal.utils.preferences;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Typed key with a default value; every instance is kept in a global registry so no key is defined
 * twice.
 */
public abstract class Preference<Value> {

    /**
     * Volatile so a toggle from any thread is seen promptly; when on, every read and write logs
     * key and value.
     */
    public static volatile boolean loggingEnabled = false;

    /**
     * Instances are never removed, so each preference lives for the whole process; define them as
     * static constants.
     */
    private static final Set<Preference<?>> registry = new HashSet<Preference<?>>();

    private final String key;
    private final Value defaultValue;
    /**
     * Kept apart from Value because it may be a primitive class such as int.class.
     */
    private final Class<?> valueType;
    /**
     * Only the non-negative bit is read in this class.
     */
    private final int flags;

    protected Preference(final String key, final Class<?> valueType, final Value defaultValue, final int flags) {
        assert key != null : "key cannot be null";
        assert valueType != null : "type cannot be null";
        // Duplicate keys are only caught with assertions enabled; otherwise both instances share
        // one stored value.
        assert !keyExists(key) : "key must not yet exist";
        // Like the duplicate check, the null and type checks run only when assertions are enabled.
        assert defaultValue != null : "default value cannot be null";
        // just a simple check if type and default value match
        assert !valueType.equals(int.class) || defaultValue.getClass().equals(Integer.class) : "if type is integer, then default value must be integer, but is " + defaultValue.getClass();
        // The default value is boxed, so a primitive type is matched against its wrapper class. A
        // wrapper type such as Integer.class is not checked at all.
        assert !valueType.equals(long.class) || defaultValue.getClass().equals(Long.class) : "if type is long, then default value must be long, but is " + defaultValue.getClass();
        assert !valueType.equals(boolean.class) || defaultValue.getClass().equals(Boolean.class) : "if type is boolean, then default value must be boolean, but is " + defaultValue.getClass();
        assert !valueType.equals(String.class) || defaultValue.getClass().equals(String.class) : "if type is string, then default value must be string, but is " + defaultValue.getClass();
        // Set defaults rarely have class Set itself, so this check only passes for exotic
        // implementations.
        assert !valueType.equals(Set.class) || defaultValue.getClass().equals(Set.class) : "if type is set, then default value must be set, but is " + defaultValue.getClass();

        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
        this.flags = flags;

        // add this object into registry
        synchronized (registry) {
            // Registration happens in the constructor before the subclass constructor finishes;
            // only the final key field is read afterwards.
            registry.add(this);
        }
    }

    /**
     * Every factory call registers a new instance, so calling one twice with the same key fails
     * the duplicate assertion.
     */
    public static BooleanPreference booleanPreference(final String key, final boolean defaultValue) {
        return new BooleanPreference(key, defaultValue);
    }

    public static IntegerPreference intPreference(final String key, final int defaultValue) {
        // Flags 0 leave the preference without the non-negative bit.
        return intPreferenceWithFlags(key, defaultValue, 0);
    }

    public static IntegerPreference intPreferenceWithFlags(final String key, final int defaultValue, final int flags) {
        return new IntegerPreference(key, defaultValue, flags);
    }

    public static StringPreference stringPreference(final String key, final String defaultValue) {
        return new StringPreference(key, defaultValue);
    }

    /**
     * Check whether a given key exists in the registry.
     * 
     * @param key
     *            Key to be defined
     * @return true, if key has been defined before, otherwise false.
     */
    private static boolean keyExists(final String key) {
        // Linear scan, because equality is by key but lookup needs a key rather than an instance.
        boolean result = false;

        // take lock on the registry
        synchronized (registry) {
            // search for key
            Iterator<Preference<?>> it = registry.iterator();
            // The scan stops at the first key that matches.
            while (it.hasNext() && !result) {
                Preference<?> entry = it.next();
                if (entry.key.equals(key)) {
                    // key was found.
                    result = true;
                }
            }
        }
        return result;
    }

    final String getKey() {
        return key;
    }

    /**
     * Set a value of the preference entry.
     * 
     * Precondition: Caller is responsible for calling method with value who has same type.
     * 
     * @param context
     *            application context
     * @param value
     *            value to be set
     * @return true, if stored value differs from what was set before.
     */
    protected abstract boolean writeValue(Context context, Value value);

    final Class<?> getValueType() {
        return valueType;
    }

    /**
     * Reads the value of the preference entry.
     * 
     * @param context
     *            application context
     * @return value (or default value, if key could not be found)
     */
    protected abstract Value readValue(Context context);

    /**
     * Sets the value of the preference entry, logging it if logging is enabled.
     * 
     * @param context
     *            application context
     * @param value
     *            value to be set
     * @return true, if stored value differs from what was set before.
     */
    public final boolean setValue(final Context context, final Value value) {
        assert context != null : "context cannot be null";
        assert value != null : "value cannot be null";
        // The flag is read once per call, so turning it on takes effect from the next read or
        // write.
        if (loggingEnabled) {
            Log.i("Setting " + key + ": " + value);
        }
        // Returns false for an unchanged value or for writing the default to an absent key.
        return writeValue(context, value);
    }

    /**
     * Returns the default value of the preference entry.
     * 
     * @return default value of the preference entry
     */
    final Value getDefaultValue() {
        return defaultValue;
    }

    /**
     * Get a value of the preference entry.
     * 
     * @param context
     *            application context
     * @return value or default value of the preference entry if no value has been set
     */
    public final Value getValue(final Context context) {
        assert context != null : "context cannot be null";
        Value value = readValue(context);
        if (loggingEnabled) {
            Log.i("Getting " + key + ": " + value);
        }
        return value;
    }

    final boolean isNonNegative() {
        // Example: flags 0x04 or 0x05 give true, 0x03 gives false.
        return ((flags & IntegerPreference.FLAG_NONNEGATIVE) == IntegerPreference.FLAG_NONNEGATIVE);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Instances of different subclasses are never equal, even with the same key. Both could
        // sit in the registry set, which is why keyExists compares keys and not instances.
        if (getClass() != obj.getClass())
            return false;
        Preference other = (Preference) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes only the key, so that equal instances always have equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Returns the key alone, so string concatenations and logs show the key.
        return key;
    }

}
