// Stand-in for the platform's Query: the business objects of a type (or, when expanded, a sub-type of it) of the stand-in
// Database that the where expression (standin.Mql.where) keeps, with the asked selectables.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.Database;
import standin.DbObject;
import standin.Mql;

public class Query {
	private String type = "*";
	private String whereExpression = "";
	private boolean expandType = true;

	public void setBusinessObjectType(String iType) {
		type = iType;
	}

	/** Whether objects of the sub-types of the type are found too. */
	public void setExpandType(boolean iExpandType) {
		expandType = iExpandType;
	}

	public void setWhereExpression(String iWhere) {
		whereExpression = iWhere == null ? "" : iWhere;
	}

	/** The matches, read in pages of iPageSize by the platform; all at once here. */
	public QueryIterator getIterator(Context iContext, StringList iSelects, short iPageSize) throws MatrixException {
		Database db = iContext.getDatabase();
		List<BusinessObjectWithSelect> lResult = new ArrayList<BusinessObjectWithSelect>();
		for (DbObject o : db.query(type, "*", "*"))
			if ((expandType || Database.matches(type, o.type)) && (whereExpression.trim().isEmpty() || Mql.where(db, o, whereExpression)))
				lResult.add(new BusinessObjectWithSelect(db, o, iSelects));
		return new QueryIterator(lResult);
	}

	@Override
	public String toString() {
		return "temp query bus " + type + " * * where " + whereExpression;
	}
}
