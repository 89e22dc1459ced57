// Stand-in for the platform's query parameters: the objects (by id) and the selectables of a query on
// the stand-in Database.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.Database;
import standin.DbObject;

public class QueryParams {
	private String[] ids = new String[0];
	private StringList selects = new StringList();

	public static QueryParams getParams() {
		return new QueryParams();
	}

	public QueryParams setIds(String[] iIds) {
		ids = iIds;
		return this;
	}

	public QueryParams setSelectStatements(List<String> iSelects) {
		selects = new StringList(iSelects);
		return this;
	}

	/** The selects of each object found, in the order of the ids. */
	public QueryIterator exec(Context iContext) throws MatrixException {
		Database db = iContext.getDatabase();
		List<BusinessObjectWithSelect> lRows = new ArrayList<BusinessObjectWithSelect>();
		for (String lId : ids) {
			DbObject o = db.object(lId);
			if (o != null)
				lRows.add(new BusinessObjectWithSelect(db, o, selects));
		}
		return new QueryIterator(lRows);
	}
}
