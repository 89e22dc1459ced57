// Stand-in for the platform's AttributeType: the name of an attribute.
package matrix.db;

public class AttributeType {
	private final String name;

	public AttributeType(String iName) {
		name = iName;
	}

	public String getName() {
		return name;
	}
}
