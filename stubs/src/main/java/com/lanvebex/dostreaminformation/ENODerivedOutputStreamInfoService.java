// Stand-in for the platform's derived-output stream information service. In the stand-in Database the
// derived outputs of an object are the objects its "DerivedOutputRelationship" connections lead to; each
// of their files is a stream (format, name, "isSync" property).
package com.lanvebex.dostreaminformation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbConnection;
import standin.DbFile;
import standin.DbObject;

public class ENODerivedOutputStreamInfoService {
	private final Context context;

	public ENODerivedOutputStreamInfoService(Context iContext) {
		context = iContext;
	}

	/** Physical id → the streams of its derived outputs (objects with none are left out). */
	public Map<String, List<ENODOStream>> getDerivedOutputInformation(List<String> iPids, ArrayList<String> iAttributes) throws MatrixException {
		Database db = context.getDatabase();
		Map<String, List<ENODOStream>> lResult = new LinkedHashMap<String, List<ENODOStream>>();
		for (String lPid : iPids) {
			DbObject o = db.object(lPid);
			if (o == null)
				throw new MatrixException("Business object " + lPid + " does not exist");
			List<ENODOStream> lStreams = new ArrayList<ENODOStream>();
			for (DbConnection c : db.connections(o, "DerivedOutputRelationship", true))
				for (DbFile f : db.object(c.to).files)
					lStreams.add(new ENODOStream(f.format, f.name, Boolean.parseBoolean(f.props.get("isSync"))));
			if (!lStreams.isEmpty())
				lResult.put(lPid, lStreams);
		}
		return lResult;
	}
}
