// Stand-in for the platform's attribute of a derived output stream.
package com.lanvebex.platform.model.itf;

public class DerivedOutputAttribute {
	private final String name;
	private final String value;

	public DerivedOutputAttribute(String iName, String iValue) {
		name = iName;
		value = iValue;
	}

	public String getAttributeName() {
		return name;
	}

	public String getAttributeValue() {
		return value;
	}
}
