// Stand-in for ksoap2-android (not served by any registry): an envelope whose body is a SoapObject tree.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** When false, simple values carry an xsi:type. */
	public boolean implicitTypes;
	/** When true, property elements take their parent's namespace; otherwise they are unqualified. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut instanceof SoapObject) {
			SoapObject body = (SoapObject) bodyOut;
			writeElement(writer, ns(body.namespace), body.name, body);
		} else {
			super.writeBody(writer);
		}
	}

	private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
		writer.startTag(namespace, name);
		if (value == null) {
			writer.attribute(XSI, "nil", "true");
		} else if (value instanceof SoapObject) {
			SoapObject object = (SoapObject) value;
			for (int i = 0; i < object.propertyValues.size(); i++) {
				String propertyNamespace = object.propertyNamespaces.get(i);
				if (propertyNamespace == null) {
					propertyNamespace = dotNet ? object.namespace : "";
				}
				writeElement(writer, ns(propertyNamespace), object.propertyNames.get(i), object.propertyValues.get(i));
			}
		} else {
			if (!implicitTypes) {
				writer.attribute(XSI, "type", xsdType(value));
			}
			writer.text(value.toString());
		}
		writer.endTag(namespace, name);
	}

	private static String ns(String namespace) {
		return namespace == null ? "" : namespace;
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer) {
			return "d:int";
		} else if (value instanceof Long) {
			return "d:long";
		} else if (value instanceof Boolean) {
			return "d:boolean";
		} else if (value instanceof Double || value instanceof Float) {
			return "d:double";
		}
		return "d:string";
	}

	/** The body's first element is always a SoapObject. */
	@Override
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
		readChildren(parser, result);
		return result;
	}

	/**
	 * Reads the current element's children into object, up to its end tag, and returns its text.
	 * A child with child elements becomes a SoapObject, one with xsi:nil null, any other its text.
	 */
	private String readChildren(XmlPullParser parser, SoapObject object) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		for (int type = parser.next(); type != XmlPullParser.END_TAG; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				String nil = parser.getAttributeValue(XSI, "nil");
				SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
				String childText = readChildren(parser, child);
				Object value = ("true".equals(nil) || "1".equals(nil)) ? null : (child.getPropertyCount() > 0 ? child : childText);
				object.propertyNames.add(child.name);
				object.propertyNamespaces.add(child.namespace);
				object.propertyValues.add(value);
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		return object.getPropertyCount() > 0 ? "" : text.toString();
	}
}
