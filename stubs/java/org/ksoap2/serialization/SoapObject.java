// Working replacement for ksoap2's org.ksoap2.serialization.SoapObject: a named object with
// ordered, named properties. It is both the request the callers build and what a reply element
// with child elements reads as.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String mNamespace;
	private final String mName;
	private final List<String> mPropertyNames = new ArrayList<String>();
	private final List<Object> mPropertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		mNamespace = namespace;
		mName = name;
	}

	public SoapObject addProperty(String name, Object value) {
		mPropertyNames.add(name);
		mPropertyValues.add(value);
		return this;
	}

	/**
	 * The first property of that name: a String for a text element, a SoapObject for an element
	 * with children or an empty one ("anyType{}"), null for a nil one. A name the object does
	 * not have throws.
	 */
	public Object getProperty(String name) {
		int index = mPropertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return mPropertyValues.get(index);
	}

	String getNamespace() {
		return mNamespace;
	}

	String getName() {
		return mName;
	}

	int getPropertyCount() {
		return mPropertyNames.size();
	}

	String getPropertyName(int index) {
		return mPropertyNames.get(index);
	}

	Object getPropertyValue(int index) {
		return mPropertyValues.get(index);
	}

	/**
	 * name{prop=value; prop=value; }; an empty element read from a reply gives "anyType{}".
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		text.append(mName).append('{');
		for (int i = 0; i < mPropertyNames.size(); i++) {
			text.append(mPropertyNames.get(i)).append('=').append(mPropertyValues.get(i)).append("; ");
		}
		text.append('}');
		return text.toString();
	}
}
