// Stands in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android, not served here).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Writes a SoapObject as the request element and reads the answer's body element back into
 * SoapObjects and texts.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * .NET services read the parameters in the operation's namespace; otherwise they are written
     * unqualified.
     */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The single result inside the answer's body element (for a .NET service, the operation's
     * Result element). A SOAP Fault is thrown as IOException with its faultstring.
     */
    public Object getResponse() throws IOException {
        SoapObject body = (SoapObject) bodyIn;
        if (ENV.equals(body.namespace) && "Fault".equals(body.name)) {
            throw new IOException(body.getPropertySafelyAsString("faultcode") + ": "
                    + body.getPropertySafelyAsString("faultstring"));
        }
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer xml) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        xml.setPrefix(dotNet ? "" : "n0", request.namespace);
        xml.startTag(request.namespace, request.name);
        String propertyNamespace = dotNet ? request.namespace : "";
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.propertyNames.get(i);
            Object value = request.propertyValues.get(i);
            xml.startTag(propertyNamespace, name);
            if (value == null) {
                xml.attribute(XSI, "nil", "true");
            } else {
                xml.text(value.toString());
            }
            xml.endTag(propertyNamespace, name);
        }
        xml.endTag(request.namespace, request.name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = parser.getEventType() == XmlPullParser.START_TAG ? readElement(parser) : null;
    }

    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String propertyName = parser.getName();
                object.addProperty(propertyName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null) {
            return object;
        }
        if (nil) {
            return null;
        }
        return text.length() > 0 ? text.toString() : new SoapObject(namespace, name);
    }
}
