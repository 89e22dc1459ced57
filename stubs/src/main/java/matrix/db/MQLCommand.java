// Stand-in for the platform's MQLCommand: runs an MQL command on the stand-in Database (standin.Mql)
// and keeps its result or error text ("" when there is none).
package matrix.db;

import matrix.util.MatrixException;
import standin.Mql;

public class MQLCommand {
	private String result = "";
	private String error = "";

	public boolean executeCommand(Context iContext, String iCommand, String... iArgs) throws MatrixException {
		try {
			result = Mql.execute(iContext.getDatabase(), iCommand, iArgs);
			error = "";
			return true;
		} catch (Mql.MqlError e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public boolean executeCommand(Context iContext, String iCommand, java.util.List<String> iArgs) throws MatrixException {
		return executeCommand(iContext, iCommand, iArgs.toArray(new String[0]));
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
