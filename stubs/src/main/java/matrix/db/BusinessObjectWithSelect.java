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

	public BusinessObjectWithSelect(Database db, DbObject o, StringList iSelects) {
		super(o.id);
		physicalId = o.physicalid;
		if (iSelects != null)
			for (String s : iSelects)
				data.put(s, new StringList(Selects.eval(db, o, s)));
	}

	/** The row of an id that names no object: every selectable without values. */
	public BusinessObjectWithSelect(String iId, StringList iSelects) {
		super(iId);
		physicalId = "";
		if (iSelects != null)
			for (String s : iSelects)
				data.put(s, new StringList());
	}

	/** The first value of a selectable, or "" when it has none. */
	public String getSelectData(String iSelect) {
		StringList lValues = data.get(iSelect);
		return lValues == null || lValues.isEmpty() ? "" : lValues.get(0);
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
