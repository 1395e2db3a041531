/*
 * Checks an integer preference with a default of 5 and the non-negative flag. setValue returns
 * whether it wrote, so writing the default or the current value again returns false. A negative
 * value throws IllegalArgumentException and leaves the stored value as it was.
 */
package com.telnolin.android.internal.utils.preferences;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private static final IntegerPreference COUNT = Preference.intPreferenceWithFlags("test.count", 5, IntegerPreference.FLAG_NONNEGATIVE);

    @Test
    public void writesStoreOnlyChangesAndRefuseNegativeValues() {
        final Application app = RuntimeEnvironment.getApplication();
        // Setting the default on an empty store writes nothing, so the store's shared preferences
        // file has no key afterwards.
        assertFalse(COUNT.setValue(app, 5));
        assertFalse(app.getSharedPreferences("com.telnolin.android.internal.utils.storage_preferences", Context.MODE_PRIVATE)
                .contains("test.count"));

        assertTrue(COUNT.setValue(app, 7));
        // Setting the same value again reports no change.
        assertFalse(COUNT.setValue(app, 7));
        assertEquals(Integer.valueOf(7), COUNT.getValue(app));

        assertThrows(IllegalArgumentException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                COUNT.setValue(app, -1);
            }
        });
        // The refused negative write left 7 in place.
        assertEquals(Integer.valueOf(7), COUNT.getValue(app));
    }
}
