// Stand-in for the platform's PLMxEntityDef: a modeler entity read from a business object or a
// connection of the stand-in Database; its PLM identifier is the physical id and its attributes map
// each name to its value (a String[] when the attribute holds several).
package com.lanvebex.vplm.modeler.entity;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.DbConnection;
import standin.DbObject;

public abstract class PLMxEntityDef {
	protected final String physicalId;
	protected final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
	/** For a connection: the physical ids of its from side (the owner) and to side (the instanced object). */
	protected String owner;
	protected String instanced;

	protected PLMxEntityDef(Context iContext, String iPhysicalId) throws MatrixException {
		DbObject o = iContext.getDatabase().object(iPhysicalId);
		DbConnection c = o == null ? iContext.getDatabase().connection(iPhysicalId) : null;
		if (o == null && c == null)
			throw new MatrixException("No object or connection " + iPhysicalId);
		physicalId = o != null ? o.physicalid : c.physicalid;
		owner = c != null ? c.from : null;
		instanced = c != null ? c.to : null;
		for (Map.Entry<String, List<String>> a : (o != null ? o.attributes : c.attributes).entrySet())
			attributes.put(a.getKey(), a.getValue().size() == 1 ? a.getValue().get(0) : a.getValue().toArray(new String[0]));
	}

	public Object getPLMIdentifier() {
		return physicalId;
	}

	public Hashtable<String, Object> getAttributes() {
		return attributes;
	}
}
