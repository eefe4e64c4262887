// Stand-in for ksoap2-android (not served by any registry): a SOAP element with named properties (strings or nested SoapObjects).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	/** Property names, their element namespaces (null: decided when written) and values, in order. */
	final List<String> propertyNames = new ArrayList<String>();
	final List<String> propertyNamespaces = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		return add(name, null, value);
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		return add(soapObject.name, soapObject.namespace, soapObject);
	}

	private SoapObject add(String name, String namespace, Object value) {
		propertyNames.add(name);
		propertyNamespaces.add(namespace);
		propertyValues.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return propertyValues.get(index);
	}

	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			s.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return s.append('}').toString();
	}
}
