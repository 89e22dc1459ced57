// Stand-in for the platform's Relationship: a handle on a connection of the stand-in Database, made
// on its id; getName gives that id.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.DbConnection;

public class Relationship {
	protected String name;

	public Relationship(String iId) {
		name = iId;
	}

	public String getName() {
		return name;
	}

	/** The selects of each id found, in the order of the ids (ids of no connection are left out). */
	public static RelationshipWithSelectList getSelectRelationshipData(Context iContext, String[] iIds, StringList iSelects, boolean iWithAccess) throws MatrixException {
		RelationshipWithSelectList lResult = new RelationshipWithSelectList();
		for (String lId : iIds) {
			DbConnection c = iContext.getDatabase().connection(lId);
			if (c != null)
				lResult.add(new RelationshipWithSelect(iContext.getDatabase(), c, iSelects));
		}
		return lResult;
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context iContext, String[] iIds, StringList iSelects) throws MatrixException {
		return getSelectRelationshipData(iContext, iIds, iSelects, false);
	}
}
