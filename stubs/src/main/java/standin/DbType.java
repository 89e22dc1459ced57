// Stand-in for the platform: one entry of the in-memory Database's dictionary (a type, a relationship
// type or an interface/extension).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class DbType {
	public String name;
	public String parent;
	/** Core type: 1 reference, 2 instance, 3 representation, 4 rep instance, 0 none (inherited from the parent when 0). */
	public int core = 0;
	/** Attribute name → attribute type (string, integer, real, boolean, timestamp). */
	public Map<String, String> attributes = new LinkedHashMap<String, String>();
	public Map<String, String> props = new LinkedHashMap<String, String>();
}
