// Working replacement for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope's
// request to the URL with HttpURLConnection and gives the reply to the envelope to read.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String mUrl;

	/** When true, call() keeps the request document in requestDump. */
	public boolean debug;
	public String requestDump;

	public HttpTransportSE(String url) {
		mUrl = url;
	}

	/**
	 * Sends the request with the SOAPAction header as given. A failed connection, a SOAP Fault,
	 * an HTTP error or a reply that is not a SOAP envelope throws IOException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		String request = envelope.writeRequest();
		if (debug) {
			requestDump = request;
		}
		byte[] body = request.getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			byte[] reply = readAll(in);
			if (code >= 300) {
				// A fault comes with status 500, so the reply is read for its message.
				try {
					envelope.readResponse(new ByteArrayInputStream(reply));
				} catch (IOException e) {
					throw new IOException("HTTP " + code + ": " + e.getMessage(), e);
				}
				throw new IOException("HTTP " + code);
			}
			envelope.readResponse(new ByteArrayInputStream(reply));
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
