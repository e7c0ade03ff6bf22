/*
 * Stand-in for ksoap2 (org.ksoap2, served by no registry): only the members that the app calls.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the SoapObject set by setOutputSoapObject as the request Body and reads the reply Body
 * into SoapObject / SoapPrimitive trees.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * .NET (ASMX) style: the method element declares its namespace as the default one, so the
     * parameter elements are in that namespace too; otherwise the method element is prefixed
     * and the parameters are unqualified.
     */
    public boolean dotNet;

    /**
     * Leaves out the xsi:type attributes on the parameters.
     */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        writer.setPrefix(dotNet ? "" : "n0", request.namespace);
        writer.startTag(request.namespace, request.name);
        String childNamespace = dotNet ? request.namespace : "";
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);
            writer.startTag(childNamespace, request.names.get(i));
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            }
            else {
                if (!implicitTypes)
                    writer.attribute(XSI, "type", value instanceof Boolean ? "d:boolean" : "d:string");
                writer.text(value.toString());
            }
            writer.endTag(childNamespace, request.names.get(i));
        }
        writer.endTag(request.namespace, request.name);
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return read(parser);
    }

    /**
     * Reads the element the parser stands on: one with child elements becomes a SoapObject, one
     * with text only a SoapPrimitive, an empty one an empty SoapObject, and xsi:nil="true" null.
     */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject element = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (element == null)
                    element = new SoapObject(namespace, name);
                String childName = parser.getName();
                element.addProperty(childName, read(parser));
            }
            else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil)
            return null;
        if (element != null)
            return element;
        if (text.length() > 0)
            return new SoapPrimitive(namespace, name, text.toString());
        return new SoapObject(namespace, name);
    }
}
