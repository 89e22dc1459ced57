// Stand-in for the platform: what business objects and connections of the in-memory Database share
// (ids, type, attributes, interfaces, other basic properties).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DbItem {
	public String id;
	public String physicalid;
	public String type;
	/** Attribute name → values (one value for a plain attribute, several for a multi-valued one). */
	public Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();
	public Set<String> interfaces = new LinkedHashSet<String>();
	/** Any other basic property, answered as a selectable of its name. */
	public Map<String, String> props = new LinkedHashMap<String, String>();

	/** The first value of an attribute, or null. */
	public String attribute(String iName) {
		List<String> lValues = attributes.get(iName);
		return lValues == null || lValues.isEmpty() ? null : lValues.get(0);
	}

	public void setAttribute(String iName, String iValue) {
		List<String> lValues = new ArrayList<String>();
		lValues.add(iValue);
		attributes.put(iName, lValues);
	}

	protected void copyTo(DbItem c) {
		c.id = id; c.physicalid = physicalid; c.type = type;
		for (Map.Entry<String, List<String>> e : attributes.entrySet())
			c.attributes.put(e.getKey(), new ArrayList<String>(e.getValue()));
		c.interfaces.addAll(interfaces);
		c.props.putAll(props);
	}
}
