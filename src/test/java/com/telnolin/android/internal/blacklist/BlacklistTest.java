/*
 * Checks Blacklist number matching and hit logging after initialize on the SMS receiver. The rows
 * are written straight into the blacklist table through BlacklistDbHelper.
 */
package com.telnolin.android.internal.blacklist;

import android.app.Application;
import android.database.Cursor;

import com.telnolin.android.smsblacklist.IkarusSmsBlacklistReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    @Test
    public void numbersMatchByTheirLastSevenDigitsAndHitsAreLogged() {
        Application app = RuntimeEnvironment.getApplication();
        IkarusSmsBlacklistReceiver.initialize(app);
        BlacklistDbHelper database = new BlacklistDbHelper(app);
        // Number holds seven digits, and the form the user typed is kept in its own column.
        database.executeSqlWithArgs("INSERT INTO blacklist (Number, NumberAsEnteredByUser) VALUES (?, ?)",
                new String[] { "1234567", "+43 660 1234567" });

        // This number shares its last seven digits with the stored one despite the different
        // prefix, so it matches. The next number differs in those digits and does not match.
        assertTrue(Blacklist.isBlacklisted("06601234567"));
        assertFalse(Blacklist.isBlacklisted("06607654321"));
        Blacklist.reportHit("06601234567");
        // One row after one reportHit call. The cursor is closed once it has been counted.
        Cursor hits = database.rawQuery("SELECT Number FROM blacklist_hit", null);
        assertEquals(1, hits.getCount());
        hits.close();
    }
}
