// Stand-in for the platform's Relationship: a handle on a connection of the stand-in Database, made
// on its id; getName gives that id.
package matrix.db;

import matrix.util.MatrixException;
import standin.DbConnection;

public class Relationship {
	protected String name;

	public Relationship(String iId) {
		name = iId;
	}

	public String getName() {
		return name;
	}

	public boolean exists(Context iContext) throws MatrixException {
		return iContext.getDatabase().connection(name) != null;
	}

	protected DbConnection get(Context iContext) throws MatrixException {
		DbConnection c = iContext.getDatabase().connection(name);
		if (c == null)
			throw new MatrixException("Connection " + name + " does not exist");
		return c;
	}
}
