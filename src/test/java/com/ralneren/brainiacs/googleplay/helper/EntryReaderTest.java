/*
 * Checks that EntryReader keeps only the vulnerability entries whose SDK range holds the given
 * level, in document order. Four entries cover a closed range, a range sharing ends with its
 * neighbours, a range open at the top and no range at all; three levels test both ends and a level
 * below every minimum.
 */
package com.ralneren.brainiacs.googleplay.helper;

import com.ralneren.brainiacs.googleplay.utils.Vulnerability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EntryReaderTest {

    /**
     * old covers 9 to 22, mid 21 to 26, new 26 and up, and any has no bounds, so it is kept at
     * every level.
     */
    private static final String XML = "<vulnerabilities>"
            + "<vulnerability name=\"old\" minSdk=\"9\" maxSdk=\"22\">a</vulnerability>"
            + "<vulnerability name=\"mid\" minSdk=\"21\" maxSdk=\"26\">b</vulnerability>"
            + "<vulnerability name=\"new\" minSdk=\"26\">c</vulnerability>"
            + "<vulnerability name=\"any\">d</vulnerability></vulnerabilities>";

    @Test
    public void keepsTheEntriesWhoseSdkRangeHoldsTheLevelBothEndsIncluded() throws Exception {
        // At 22, old is kept at its upper end and new is dropped because 22 is below its minimum
        // of 26.
        assertEquals(Arrays.asList("old", "mid", "any"), names(22));
        // At 26, mid is kept at its upper end and new at its lower end, while old is past its
        // maximum.
        assertEquals(Arrays.asList("mid", "new", "any"), names(26));
        // At 8 every bounded entry's minimum is higher, so only the unbounded one remains.
        assertEquals(Arrays.asList("any"), names(8));
    }

    private static List<String> names(int sdkLevel) throws Exception {
        List<String> names = new ArrayList<String>();
        // A new stream per call, since readEntries reads the stream it is given through to the
        // end.
        for (Vulnerability v : new EntryReader().readEntries(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)), sdkLevel)) {
            names.add(v.getName());
        }
        return names;
    }
}
