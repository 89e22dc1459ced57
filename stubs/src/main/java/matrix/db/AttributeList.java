// Stand-in for the platform's AttributeList: a list of attributes to set at once.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
	private static final long serialVersionUID = 1L;
}
