// Stand-in for ksoap2-android (not served by any registry): posts a SOAP 1.1 envelope over HTTP and reads the reply into it.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;
	private final int timeout;
	/** When true, call keeps the request and response text in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Posts envelope.bodyOut and headerOut and fills envelope.bodyIn with the reply's body, or
	 * with a SoapFault when the body holds a Fault. A failed HTTP status without a Fault throws.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(request, "UTF-8");
		envelope.write(serializer);
		serializer.flush();
		byte[] requestData = request.toByteArray();
		requestDump = debug ? new String(requestData, "UTF-8") : null;
		responseDump = null;

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// This stub always wraps the action in double quotes, unlike ksoap2, which sends a
			// non-null soapAction as given and sends a quoted empty string only for null.
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(requestData.length);
			OutputStream out = connection.getOutputStream();
			out.write(requestData);
			out.close();

			int status = connection.getResponseCode();
			byte[] responseData = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
			responseDump = debug ? new String(responseData, "UTF-8") : null;
			envelope.bodyIn = null;
			if (status >= 400) {
				try {
					parse(envelope, responseData);
				} catch (XmlPullParserException | IOException notSoap) {
					envelope.bodyIn = null;
				}
				if (!(envelope.bodyIn instanceof SoapFault)) {
					throw new IOException("HTTP request failed, HTTP status: " + status);
				}
			} else if (responseData.length > 0) {
				parse(envelope, responseData);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void parse(SoapEnvelope envelope, byte[] data) throws IOException, XmlPullParserException {
		XmlPullParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(data), null);
		envelope.parse(parser);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return out.toByteArray();
	}
}
