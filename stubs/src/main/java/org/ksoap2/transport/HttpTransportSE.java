/*
 * Stand-in for ksoap2 (org.ksoap2, served by no registry): only the members that the app calls.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Posts a SOAP 1.1 envelope over HttpURLConnection and reads the reply into the envelope's bodyIn,
 * with the XML pull parser and serializer that Android has.
 */
public class HttpTransportSE {

    private String url;
    private int timeout;

    /**
     * timeout in milliseconds, for connecting and for reading alike.
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /**
     * Posts the envelope as text/xml with the SOAPAction header and the given headers. A 200 or
     * 202 reply, or a 500 one (a fault), is parsed into envelope.bodyIn; any other status throws.
     */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = factory.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        if (headers != null) {
            for (HeaderProperty header : headers)
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = connection.getOutputStream();
        out.write(request.toByteArray());
        out.close();

        int status = connection.getResponseCode();
        InputStream in = null;
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED)
            in = connection.getInputStream();
        else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR)
            in = connection.getErrorStream();
        if (in == null)
            throw new IOException("HTTP request failed, HTTP status: " + status);
        try {
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            envelope.parse(parser);
        }
        finally {
            in.close();
        }
    }
}
