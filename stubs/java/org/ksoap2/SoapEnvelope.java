// Working replacement for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not on Maven Central).
// Only SOAP 1.1 (VER11) is written. HttpTransportSE asks the envelope for the request document
// and hands it the reply.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public final int version;

	/** Kept for the callers that set it; the request is always written in UTF-8. */
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * The whole request document: Envelope, Header and Body with the output object.
	 */
	public abstract String writeRequest();

	/**
	 * Reads a reply document. A SOAP Fault or a reply that is not a SOAP envelope throws.
	 */
	public abstract void readResponse(InputStream in) throws IOException;
}
