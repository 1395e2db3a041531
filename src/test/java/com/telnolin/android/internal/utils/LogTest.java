/*
 * Installs a Logger that records which of its methods each Log call reaches. It then checks that
 * d, i, w and e, including the overloads that take an exception, arrive at debug, info, warning
 * and error in call order.
 */
package com.telnolin.android.internal.utils;

import com.telnolin.android.logging.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void removeLogger() {
        // The logger is set through a static call, so without this reset the recording logger
        // would stay installed for later tests.
        Log.setImplementation(null);
    }

    @Test
    public void eachLevelGoesToItsOwnLoggerMethod() {
        final List<String> levels = new ArrayList<String>();
        Log.setImplementation(new Logger() {
            public void logInfo(String message) { levels.add("info"); }
            public void logDebug(String message) { levels.add("debug"); }
            public void logWarning(String message) { levels.add("warning"); }
            public void logError(String message) { levels.add("error"); }
        });
        Exception e = new Exception();
        Log.d("d");
        Log.i("i");
        Log.w("w");
        // The overloads that take an exception still map to warning and error, one call each.
        Log.w("w", e);
        Log.e("e");
        Log.e("e", e);

        assertEquals(List.of("debug", "info", "warning", "warning", "error", "error"), levels);
    }
}
