// Stand-in for the platform's Policy: a lifecycle of the stand-in Database, read by name.
package matrix.db;

import matrix.util.MatrixException;
import standin.DbPolicy;

public class Policy {
	private final String name;

	public Policy(String iName) {
		name = iName;
	}

	public String getName() {
		return name;
	}

	private DbPolicy policy(Context iContext) throws MatrixException {
		DbPolicy lPolicy = iContext.getDatabase().policies.get(name);
		if (lPolicy == null)
			throw new MatrixException("Policy '" + name + "' does not exist");
		return lPolicy;
	}

	public boolean hasMajorSequence(Context iContext) throws MatrixException {
		return !policy(iContext).majorSequence.isEmpty();
	}

	public boolean hasMinorSequence(Context iContext) throws MatrixException {
		return !policy(iContext).minorSequence.isEmpty();
	}

	public String getFirstInMajorSequence(Context iContext) throws MatrixException {
		return policy(iContext).majorSequence.get(0);
	}

	public String getFirstInMinorSequence(Context iContext) throws MatrixException {
		return policy(iContext).minorSequence.get(0);
	}

	public String delimiter(Context iContext) throws MatrixException {
		return policy(iContext).delimiter;
	}
}
