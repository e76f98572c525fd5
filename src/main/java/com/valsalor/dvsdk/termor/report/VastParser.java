package com.valsalor.dvsdk.termor.report;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class VastParser {
    /**
     * Returns each Tracking URL under its event name ("start", "pause", "firstQuartile", ...) and
     * the first verification script (JavaScriptResource) under "DV_TAG"; the first URL of a name
     * wins. A stream that cannot be read gives an empty map.
     */
    public static Map<String, String> parse(InputStream stream) {
        Map<String, String> values = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String key = "Tracking".equals(parser.getName()) ? parser.getAttributeValue(null, "event")
                            : "JavaScriptResource".equals(parser.getName()) ? "DV_TAG" : null;
                    if (key != null && !values.containsKey(key)) {
                        values.put(key, parser.nextText().trim());
                    }
                }
            }
        } catch (Exception e) {
            return new HashMap<>();
        }
        return values;
    }
}
