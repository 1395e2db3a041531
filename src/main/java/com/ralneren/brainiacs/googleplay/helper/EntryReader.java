package com.ralneren.brainiacs.googleplay.helper;

import android.util.Xml;

import com.ralneren.brainiacs.googleplay.utils.Vulnerability;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the vulnerability list. Each entry names the SDK levels it applies to with minSdk and
 * maxSdk (both inclusive; a missing one leaves that side open), and only the entries for the given
 * level are returned.
 */
public class EntryReader {

    public List<Vulnerability> readEntries(InputStream in, int sdkLevel) throws XmlPullParserException, IOException {
        List<Vulnerability> entries = new ArrayList<Vulnerability>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect it from the stream.
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Every event except a vulnerability start tag is passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("vulnerability")) {
                continue;
            }
            String name = parser.getAttributeValue(null, "name");
            String minSdk = parser.getAttributeValue(null, "minSdk");
            String maxSdk = parser.getAttributeValue(null, "maxSdk");
            // nextText leaves the parser on the end tag. It needs text-only content; a child
            // element inside the entry throws.
            String description = parser.nextText().trim();
            // The range is inclusive. With minSdk 21 and maxSdk 23, level 22 is kept and 24 is
            // dropped. A non-numeric bound throws NumberFormatException.
            if ((minSdk == null || sdkLevel >= Integer.parseInt(minSdk))
                    && (maxSdk == null || sdkLevel <= Integer.parseInt(maxSdk))) {
                entries.add(new Vulnerability(name, description));
            }
        }
        return entries;
    }
}
