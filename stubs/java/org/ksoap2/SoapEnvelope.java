// Stand-in for the ksoap2 library: a SOAP 1.1 envelope holding the request (bodyOut) and the
// reply (bodyIn). Subclasses write the body.
package org.ksoap2;

public abstract class SoapEnvelope {

    /** SOAP 1.1 with the 1999 XML Schema namespaces, the version the envelope is written in. */
    public static final int VER10 = 100;

    /** The reply, set by the transport's parseResponse. */
    public Object bodyIn;

    /** The request, written into the envelope's body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The whole request envelope as XML, without an XML declaration. */
    public String toXml() {
        final StringBuilder out = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/1999/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/1999/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body>");
        writeBody(out);
        return out.append("</v:Body></v:Envelope>\r\n").toString();
    }

    protected abstract void writeBody(StringBuilder out);

    protected static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
