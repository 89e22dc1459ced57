// Stand-in for the platform's Attribute: an attribute's name with its value (or values, when multi-valued).
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.StringList;

public class Attribute {
	private final AttributeType type;
	final List<String> values = new ArrayList<String>();

	public Attribute(AttributeType iType, String iValue) {
		type = iType;
		values.add(iValue);
	}

	public Attribute(AttributeType iType, StringList iValues) {
		type = iType;
		values.addAll(iValues);
	}

	public String getName() {
		return type.getName();
	}

	public String getValue() {
		return values.isEmpty() ? "" : values.get(0);
	}
}
