// Stand-in for the platform's RelationshipWithSelectList: a list of RelationshipWithSelect.
package matrix.db;

import java.util.ArrayList;

public class RelationshipWithSelectList extends ArrayList<RelationshipWithSelect> {
	private static final long serialVersionUID = 1L;
}
