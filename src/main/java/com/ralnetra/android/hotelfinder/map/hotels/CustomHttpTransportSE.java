/*
 * Routes a SOAP response stream through a supplied Parser instead of ksoap2's own envelope
 * parsing. The parsed object is stored as the envelope's incoming body, and the time the parse
 * took is logged.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.Parser;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CustomHttpTransportSE<T> extends HttpTransportSE {
	
	private final Parser<T> mParser;

	public CustomHttpTransportSE(final String url, final Parser<T> parser) {
		super(url);
		mParser = parser;
	}

	@Override
	protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
		long startTime = System.currentTimeMillis();
		try {
			envelope.bodyIn = mParser.parse(is);
		} finally {
			// closed also when the parser throws on a malformed body
			is.close();
		}
		long endTime = System.currentTimeMillis();
		// Reached only when parsing returns normally, so failed parses are not timed.
		MelonLog.i("PARSER", "Parsed for: " + (endTime - startTime) + "ms");
	}
}
