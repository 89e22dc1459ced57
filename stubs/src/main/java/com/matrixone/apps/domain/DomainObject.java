// Stand-in for the platform's DomainObject: a business object of the stand-in Database, named by
// object id or physical id, whose selectables are evaluated by standin.Selects.
package com.matrixone.apps.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.DbObject;
import standin.Selects;

public class DomainObject {
	protected String objectId;

	public DomainObject(String iId) {
		objectId = iId;
	}

	private DbObject get(Context iContext) throws MatrixException {
		DbObject o = iContext.getDatabase().object(objectId);
		if (o == null)
			throw new MatrixException("Business object " + objectId + " does not exist");
		return o;
	}

	/** Each selectable → its first value ("" when it has none). */
	public Map<String, String> getInfo(Context iContext, StringList iSelects) throws MatrixException {
		DbObject o = get(iContext);
		Map<String, String> lResult = new LinkedHashMap<String, String>();
		for (String s : iSelects)
			lResult.put(s, Selects.first(iContext.getDatabase(), o, s));
		return lResult;
	}

	public String getInfo(Context iContext, String iSelect) throws MatrixException {
		return Selects.first(iContext.getDatabase(), get(iContext), iSelect);
	}
}
