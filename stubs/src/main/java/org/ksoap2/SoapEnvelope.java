/*
 * Stand-in for the ksoap2-android class of the same name (no registry serves ksoap2-android):
 * a SOAP 1.1 envelope, with only the members this project calls. It writes its outgoing body as
 * SOAP XML and reads a reply body into nested SoapObjects with the SDK's XmlPullParser.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.Reader;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The body that is sent (a SoapObject). */
	public Object bodyOut;
	/** The first element of the reply body (a SoapObject). */
	public Object bodyIn;

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The whole request document. */
	public String write() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		writeObject(sb, (SoapObject) bodyOut, null);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private void writeObject(StringBuilder sb, SoapObject obj, String parentNs) {
		sb.append('<').append(obj.getName());
		if (obj.getNamespace() != null && !obj.getNamespace().equals(parentNs)) {
			sb.append(" xmlns=\"").append(escape(obj.getNamespace())).append('"');
		}
		sb.append('>');
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			if (value instanceof SoapObject) {
				writeObject(sb, (SoapObject) value, obj.getNamespace());
			} else {
				String name = obj.getPropertyName(i);
				sb.append('<').append(name).append('>');
				if (value != null) {
					sb.append(escape(value.toString()));
				}
				sb.append("</").append(name).append('>');
			}
		}
		sb.append("</").append(obj.getName()).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reads a reply document; a SOAP fault is thrown as an IOException. */
	public void parse(Reader in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in);
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
					&& ENV.equals(parser.getNamespace())) {
				while ((event = parser.next()) != XmlPullParser.START_TAG) {
					if (event == XmlPullParser.END_TAG) {
						return; // empty body
					}
				}
				Object body = readElement(parser);
				if (body instanceof SoapObject && "Fault".equals(((SoapObject) body).getName())) {
					SoapObject fault = (SoapObject) body;
					throw new IOException("SOAP fault: " + fault.getPropertyAsString("faultstring"));
				}
				bodyIn = body;
				return;
			}
			event = parser.next();
		}
		throw new XmlPullParserException("no SOAP body in the reply");
	}

	/**
	 * Reads the element the parser stands on: one with child elements, or with neither children
	 * nor text, becomes a SoapObject; one with text a SoapPrimitive.
	 */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = parser.getName();
				obj.addProperty(name, readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (!hasChildren && text.length() > 0) {
			return new SoapPrimitive(obj.getNamespace(), obj.getName(), text.toString());
		}
		return obj;
	}
}
