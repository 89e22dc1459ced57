// Stand-in for the platform's BusinessObject: a handle on a business object of the stand-in Database,
// named by object id or physical id.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.Database;
import standin.DbObject;

public class BusinessObject {
	protected String objectId;

	public BusinessObject(String iId) {
		objectId = iId;
	}

	/** The database object, or null when there is none. */
	protected DbObject find(Context iContext) {
		return iContext.getDatabase().object(objectId);
	}

	protected DbObject get(Context iContext) throws MatrixException {
		DbObject o = find(iContext);
		if (o == null)
			throw new MatrixException("Business object " + objectId + " does not exist");
		return o;
	}

	public boolean exists(Context iContext) throws MatrixException {
		return find(iContext) != null;
	}

	/** Sets the attributes on the database object. */
	public void setAttributeValues(Context iContext, AttributeList iAttributes) throws MatrixException {
		DbObject o = get(iContext);
		for (Attribute a : iAttributes)
			o.attributes.put(a.getName(), new java.util.ArrayList<String>(a.values));
		iContext.getDatabase().modified(o, "attributes");
	}

	/** Writes the object's pending changes: every change is already in the database, so it only checks that the object is there. */
	public void update(Context iContext) throws MatrixException {
		get(iContext);
	}

	/** Deletes the object and its connections. */
	public void remove(Context iContext) throws MatrixException {
		iContext.getDatabase().delete(get(iContext));
	}

	public BusinessObjectWithSelect select(Context iContext, StringList iSelects) throws MatrixException {
		return new BusinessObjectWithSelect(iContext.getDatabase(), get(iContext), iSelects);
	}

	public ExpansionIterator getExpansionIterator(Context iContext, ExpandParams iParams) throws MatrixException {
		return new ExpansionIterator(iContext.getDatabase(), get(iContext), iParams);
	}

	/** The business object of that id, which must exist. */
	public static BusinessObject open(Context iContext, String iId) throws MatrixException {
		BusinessObject lObject = new BusinessObject(iId);
		lObject.get(iContext);
		return lObject;
	}

	/** The selects of each id, in the order of the ids; an id of no object gives a row without values. */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context iContext, String[] iIds, StringList iSelects, boolean iWithAccess) throws MatrixException {
		Database db = iContext.getDatabase();
		BusinessObjectWithSelectList lResult = new BusinessObjectWithSelectList();
		for (String lId : iIds) {
			DbObject o = db.object(lId);
			lResult.add(o != null ? new BusinessObjectWithSelect(db, o, iSelects) : new BusinessObjectWithSelect(lId, iSelects));
		}
		return lResult;
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context iContext, String[] iIds, StringList iSelects) throws MatrixException {
		return getSelectBusinessObjectData(iContext, iIds, iSelects, false);
	}
}
