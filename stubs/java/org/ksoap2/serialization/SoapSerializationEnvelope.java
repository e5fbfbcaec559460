// Working replacement for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope.
// Writes the SOAP 1.1 request for the output SoapObject: with dotNet the method element carries
// its namespace as the default one, so the properties are in it too (the .NET style); without
// it the method element alone is prefixed. No xsi:type is written (as with implicitTypes). The
// reply body is read with DOM into SoapObjects and Strings (see readValue).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public boolean dotNet;
	public boolean implicitTypes;

	private SoapObject mOutput;
	private Object mBodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		mOutput = (SoapObject) soapObject;
	}

	/**
	 * What the reply's method element holds: its one child's value, a Vector of the values if
	 * it holds several, or null if none.
	 */
	public Object getResponse() {
		if (!(mBodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject body = (SoapObject) mBodyIn;
		if (body.getPropertyCount() == 0) {
			return null;
		}
		if (body.getPropertyCount() == 1) {
			return body.getPropertyValue(0);
		}
		Vector<Object> values = new Vector<Object>();
		for (int i = 0; i < body.getPropertyCount(); i++) {
			values.add(body.getPropertyValue(i));
		}
		return values;
	}

	@Override
	public String writeRequest() {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		xml.append("<v:Header />");
		xml.append("<v:Body>");
		if (mOutput != null) {
			String namespace = mOutput.getNamespace();
			boolean hasNamespace = namespace != null && namespace.length() > 0;
			String tag = mOutput.getName();
			xml.append('<');
			if (hasNamespace && dotNet) {
				xml.append(tag).append(" xmlns=\"").append(escape(namespace)).append('"');
			} else if (hasNamespace) {
				tag = "n0:" + tag;
				xml.append(tag).append(" xmlns:n0=\"").append(escape(namespace)).append('"');
			} else {
				xml.append(tag);
			}
			xml.append('>');
			writeProperties(xml, mOutput);
			xml.append("</").append(tag).append('>');
		}
		xml.append("</v:Body>");
		xml.append("</v:Envelope>");
		return xml.toString();
	}

	private static void writeProperties(StringBuilder xml, SoapObject object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getPropertyValue(i);
			if (value == null) {
				xml.append('<').append(name).append(" i:nil=\"true\" />");
			} else {
				xml.append('<').append(name).append('>');
				if (value instanceof SoapObject) {
					writeProperties(xml, (SoapObject) value);
				} else {
					xml.append(escape(value.toString()));
				}
				xml.append("</").append(name).append('>');
			}
		}
	}

	private static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c);
				break;
			}
		}
		return escaped.toString();
	}

	@Override
	public void readResponse(InputStream in) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Not every parser knows the feature.
			}
			document = factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}
		Element envelope = document.getDocumentElement();
		Element body = firstChild(envelope, "Body");
		if (!"Envelope".equals(envelope.getLocalName()) || body == null) {
			throw new IOException("The reply is not a SOAP envelope");
		}
		Element method = firstChild(body, null);
		if (method != null && "Fault".equals(method.getLocalName())) {
			throw new IOException("SOAP fault: " + childText(method, "faultcode") + ": "
					+ childText(method, "faultstring"));
		}
		mBodyIn = method == null ? null : readValue(method);
	}

	/**
	 * An element with child elements reads as a SoapObject holding them; one holding only text
	 * reads as that text; an empty one reads as an empty SoapObject, shown "anyType{}" (or as ""
	 * if it names its xsi:type); an xsi:nil one reads as null.
	 */
	private static Object readValue(Element element) {
		if ("true".equals(attribute(element, XSI, "nil"))) {
			return null;
		}
		String type = attribute(element, XSI, "type");
		String typeName = type.length() == 0 ? "anyType" : type.substring(type.indexOf(':') + 1);
		SoapObject object = null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (object == null) {
					object = new SoapObject(element.getNamespaceURI(), typeName);
				}
				object.addProperty(child.getLocalName(), readValue((Element) child));
			}
		}
		if (object != null) {
			return object;
		}
		String text = element.getTextContent();
		if (text.trim().length() == 0 && type.length() == 0) {
			return new SoapObject(element.getNamespaceURI(), typeName);
		}
		return text;
	}

	private static String attribute(Element element, String namespace, String name) {
		String value = element.getAttributeNS(namespace, name);
		return value == null ? "" : value;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& (localName == null || localName.equals(child.getLocalName()))) {
				return (Element) child;
			}
		}
		return null;
	}

	private static String childText(Element parent, String localName) {
		Element child = firstChild(parent, localName);
		return child == null ? "" : child.getTextContent().trim();
	}
}
