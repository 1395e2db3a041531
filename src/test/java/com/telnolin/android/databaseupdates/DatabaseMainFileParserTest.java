/*
 * Parses main file text with DatabaseMainFileParser, casting the result of parse() to MainFile.
 * The test checks that version and url are read past a comment line and a blank line.
 */
package com.telnolin.android.databaseupdates;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DatabaseMainFileParserTest {

    private static DatabaseMainFileParser.MainFile parse(String content) {
        return (DatabaseMainFileParser.MainFile) new DatabaseMainFileParser(content).parse();
    }

    @Test
    public void readsNewestVersionAndItsFile() {
        DatabaseMainFileParser.MainFile mainFile = parse("# newest\n\nversion 7\nfile http://127.0.0.1/android.vdb\n");
        assertEquals(7, mainFile.version);
        assertEquals("http://127.0.0.1/android.vdb", mainFile.url);

        // Without a file line, url stays null rather than becoming empty.
        assertNull(parse("version 7\n").url);
    }
}
