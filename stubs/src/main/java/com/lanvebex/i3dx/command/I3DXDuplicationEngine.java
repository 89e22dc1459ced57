// Stand-in for the platform's clone engine: copies each input object of the stand-in Database under its
// external id (else a new name), with the given revision, vault, orders and attributes, keeping what the
// options say of the original (else the clone is the context user's, new, unreserved, with a new logical
// id); connections between two objects cloned in the same call are copied between their clones.
package com.lanvebex.i3dx.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.i3dx.core.model.I3DXCloneReviseBoInput;
import com.lanvebex.i3dx.core.model.I3DXCloneReviseOutput;
import com.lanvebex.i3dx.core.model.I3DXDuplicationOptionsInput;

import matrix.db.Attribute;
import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;

public class I3DXDuplicationEngine {

	public static List<I3DXCloneReviseOutput> executeClone(Context iContext, List<I3DXCloneReviseBoInput> iInputs, I3DXDuplicationOptionsInput iOptions) throws MatrixException {
		Database db = iContext.getDatabase();
		Map<String, DbObject> lClones = new LinkedHashMap<String, DbObject>();
		List<I3DXCloneReviseOutput> lResult = new ArrayList<I3DXCloneReviseOutput>();
		for (I3DXCloneReviseBoInput in : iInputs) {
			DbObject o = db.object(in.physicalId);
			if (o == null)
				throw new MatrixException("No object " + in.physicalId);
			String lName = in.externalId != null && db.query(o.type, in.externalId, "*").isEmpty() ? in.externalId : db.newName(o.type);
			DbObject n = db.copy(o, lName, in.revision);
			n.vault = in.vault;
			n.owner = in.options.keepOwner ? o.owner : iContext.getUser();
			n.project = in.options.keepProject ? o.project : "";
			n.organization = in.options.keepOrganization ? o.organization : "";
			n.props.put("logicalid", in.options.keepLogicalId ? o.props.getOrDefault("logicalid", o.physicalid) : n.physicalid);
			n.locker = in.options.keepReserved ? o.locker : "";
			n.current = in.options.keepMaturity ? o.current : n.current;
			n.stamp = in.options.keepUpdateStamp ? o.stamp : Database.now();
			n.props.put("majororder", String.valueOf(in.majorOrder));
			n.props.put("minororder", String.valueOf(in.minorOrder));
			for (Attribute a : in.attributes)
				n.setAttribute(a.getName(), a.getValue());
			lClones.put(o.physicalid, n);
			lResult.add(new I3DXCloneReviseOutput(o.physicalid, n.physicalid));
		}
		for (DbConnection c : new ArrayList<DbConnection>(db.connections.values()))
			if (lClones.containsKey(c.from) && lClones.containsKey(c.to))
				db.connect(c.type, lClones.get(c.from), lClones.get(c.to)).attributes.putAll(c.attributes);
		return lResult;
	}
}
