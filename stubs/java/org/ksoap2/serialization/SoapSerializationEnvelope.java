// Stand-in for the ksoap2 library: the envelope that writes its output SoapObject as the method
// element, each property a child element (strings typed d:string, nested objects as elements).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * .NET style: the method's namespace is the default one, so the properties are in it too.
     * Otherwise the method element takes a prefix and the properties have no namespace.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        final SoapObject method = (SoapObject) bodyOut;
        final String tag = dotNet ? method.name : "n0:" + method.name;
        out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(method.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        writeProperties(out, method);
        out.append("</").append(tag).append('>');
    }

    private static void writeProperties(StringBuilder out, SoapObject object) {
        for (int i = 0; i < object.propertyNames.size(); i++) {
            final String name = object.propertyNames.get(i);
            final Object value = object.propertyValues.get(i);
            if (value == null) {
                out.append('<').append(name).append(" i:null=\"true\" />");
                continue;
            }
            if (value instanceof SoapObject) {
                out.append('<').append(name).append('>');
                writeProperties(out, (SoapObject) value);
            } else {
                out.append('<').append(name).append(" i:type=\"d:string\">").append(escape(String.valueOf(value)));
            }
            out.append("</").append(name).append('>');
        }
    }
}
