// Stand-in for the ksoap2 library: the HTTP transport. call() POSTs the envelope with
// HttpURLConnection and hands the reply body to parseResponse, which the app supplies.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public abstract class HttpTransportSE {

    private static final int TIMEOUT = 20000;

    private final String mUrl;

    public HttpTransportSE(String url) {
        mUrl = url;
    }

    /**
     * Any status other than 200 throws an IOException and parseResponse is not called.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        final byte[] request = envelope.toXml().getBytes("UTF-8");
        final HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.length);
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            final OutputStream os = connection.getOutputStream();
            os.write(request);
            os.close();

            final int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            parseResponse(envelope, connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the reply body into envelope.bodyIn. */
    protected abstract void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException;
}
