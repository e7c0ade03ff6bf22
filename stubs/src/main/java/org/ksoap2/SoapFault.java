/*
 * Stand-in for ksoap2 (org.ksoap2, served by no registry): only the members that the app calls.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 soap:Fault read from a reply; the envelope hands it over as bodyIn.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    /**
     * Reads faultcode, faultstring and faultactor from the Fault element the parser stands on;
     * detail and anything else is passed over.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name))
                faultcode = parser.nextText();
            else if ("faultstring".equals(name))
                faultstring = parser.nextText();
            else if ("faultactor".equals(name))
                faultactor = parser.nextText();
            else
                SoapEnvelope.skip(parser);
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
