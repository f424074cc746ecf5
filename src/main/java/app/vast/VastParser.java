/*
 * Parses VAST XML into a VastAd2 from a string or a stream, throwing a bare Exception on empty or
 * unreadable input.
 */
package app.vast;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;

import ads.AdsLogger;

public class VastParser {
    public static VastAd2 parseString(@Nullable String xml) throws Exception {
        if (TextUtils.isEmpty(xml))
            throw new Exception();

        InputStream stream = null;
        try {
            // The text is encoded with the platform default charset; any failure here or in
            // parsing is logged and rethrown as a plain Exception.
            stream = new ByteArrayInputStream(xml.getBytes(Charset.defaultCharset().name()));

            return parseStream(stream);

        } catch (Exception e) {
            AdsLogger.error("VastXmlParser", e);
            throw new Exception();

        } finally {
            //close stream
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ignore) {
                AdsLogger.error("VastXmlParser", ignore);
            }
        }
    }

    public static VastAd2 parseStream(InputStream stream) throws Exception {
        if (stream == null)
            throw new Exception();

        XmlPullParser parser = android.util.Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the document.
        parser.setInput(stream, null);

        int eventType = parser.next();

        if (eventType == XmlPullParser.END_DOCUMENT) {
            throw new Exception();
        }

        // Scanning stops at the first closing tag, so for "<Root><X/><VAST>" the end of X ends the
        // loop and null is returned.
        while (eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                String tag = parser.getName();
                if (VastUtils.isTag(tag, "VAST")) {
                    // VastAd2 receives the parser positioned on the VAST start tag.
                    return new VastAd2(parser);
                }
                break;
            }

            eventType = parser.next();
        }

        return null;
    }
}
