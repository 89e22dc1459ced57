// Stand-in for the platform's BusinessObjectWithSelect: the values of the asked selectables of one
// business object, evaluated by standin.Selects.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;
import standin.Database;
import standin.DbObject;
import standin.Selects;

public class BusinessObjectWithSelect extends BusinessObject {
	protected final Map<String, StringList> data = new LinkedHashMap<String, StringList>();
	protected final String physicalId;
	/** False in the row of an id that names no object. */
	protected final boolean exists;

	public BusinessObjectWithSelect(Database db, DbObject o, StringList iSelects) {
		super(o.id);
		physicalId = o.physicalid;
		exists = true;
		if (iSelects != null)
			for (String s : iSelects)
				data.put(s, new StringList(Selects.eval(db, o, s)));
	}

	/** The row of an id that names no object: every selectable without values, answered as null. */
	public BusinessObjectWithSelect(String iId, StringList iSelects) {
		super(iId);
		physicalId = "";
		exists = false;
		if (iSelects != null)
			for (String s : iSelects)
				data.put(s, new StringList());
	}

	/** The values of a selectable joined by \u0007, "" when it has none, null in the row of an id of no object. */
	public String getSelectData(String iSelect) {
		StringList lValues = data.get(iSelect);
		return !exists ? null : lValues == null ? "" : String.join("\u0007", lValues);
	}

	/** All values of a selectable (null when it was not asked). */
	public StringList getSelectDataList(String iSelect) {
		return data.get(iSelect);
	}

	/** The asked selectables, in the order asked. */
	public StringList getSelectKeys() {
		return new StringList(data.keySet());
	}

	public String getPhysicalId(Context iContext) {
		return physicalId;
	}
}
