// Stand-in for the platform's RelationshipWithSelect: one connection met by an expansion, with the
// values of the asked relationship selectables and the object at its far end.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.Selects;

public class RelationshipWithSelect extends Relationship {
	private final String typeName;
	private final BusinessObjectWithSelect target;
	private final Map<String, StringList> data = new LinkedHashMap<String, StringList>();

	public RelationshipWithSelect(Database db, DbConnection c, DbObject iTarget, StringList iRelSelects, StringList iBusSelects) {
		super(c.id);
		typeName = c.type;
		target = new BusinessObjectWithSelect(db, iTarget, iBusSelects);
		if (iRelSelects != null)
			for (String s : iRelSelects)
				data.put(s, new StringList(Selects.eval(db, c, s)));
	}

	/** A connection with the values of the asked selectables. */
	public RelationshipWithSelect(Database db, DbConnection c, StringList iSelects) {
		this(db, c, db.object(c.to), iSelects, null);
	}

	/** The asked selectables, in the order asked. */
	public StringList getSelectKeys() {
		return new StringList(data.keySet());
	}

	public String getTypeName() {
		return typeName;
	}

	public BusinessObjectWithSelect getTarget() {
		return target;
	}

	/** The values of a selectable joined by \u0007, "" when it has none. */
	public String getSelectData(String iSelect) {
		StringList lValues = data.get(iSelect);
		return lValues == null ? "" : String.join("\u0007", lValues);
	}

	public StringList getSelectDataList(String iSelect) {
		return data.get(iSelect);
	}
}
