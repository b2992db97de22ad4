/*
 * Walks an XML pull parser from its current event to the end of the document. It collects each
 * type element's extension and mimetype attributes into a new MimeTypes.
 */
package com.zalnenor.opendrive.util.files;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads xml/mimetypes: {@code <type extension=".pdf" mimetype="application/pdf"/>} elements.
 */
public class MimeTypeParser {

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        for (int event = in.getEventType(); event != XmlPullParser.END_DOCUMENT; event = in.next()) {
            if (event == XmlPullParser.START_TAG && "type".equals(in.getName())) {
                String extension = in.getAttributeValue(null, "extension");
                String mimetype = in.getAttributeValue(null, "mimetype");
                // An element missing either attribute is skipped rather than failing the whole
                // parse.
                if (extension != null && mimetype != null) {
                    mimeTypes.put(extension, mimetype);
                }
            }
        }
        return mimeTypes;
    }
}
