// Stand-in for the platform's DerivedOutputManagementProvider. In the stand-in Database the derived
// outputs of an object are the objects its "DerivedOutputRelationship" connections lead to; each file of
// a derived output is a stream (file name, format, and the file's other data as stream attributes), and
// the derived output's current state is the stream's status. A download ticket names the streams' files;
// it is recorded in the Database ("fcs.derivedoutput") and the file server (FcsClient) serves their
// content (the file's "content" property).
package com.lanvebex.platform.model.itf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.client.fcs.FcsClient;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbFile;
import standin.DbObject;

public class DerivedOutputManagementProvider {

	public static IDerivedOutputManagement getDerivedOutputManagement() {
		return new IDerivedOutputManagement() {
			@Override
			public Map<DerivedOutputStreamKey, String> getDerivedOutputStreamKeysAndStatus_bulk(Context iContext, List<INavBusObject> iObjects) throws Exception {
				Database db = iContext.getDatabase();
				Map<DerivedOutputStreamKey, String> lResult = new LinkedHashMap<DerivedOutputStreamKey, String>();
				for (INavBusObject lObject : iObjects) {
					DbObject o = db.object(((IOxIdentifiable) lObject).getOxid().getPhysicalid());
					if (o == null)
						throw new Exception("No business object " + ((IOxIdentifiable) lObject).getOxid().getPhysicalid());
					for (DbConnection c : db.connections(o, "DerivedOutputRelationship", true)) {
						DbObject lOutput = db.object(c.to);
						for (DbFile f : lOutput.files) {
							Set<DerivedOutputAttribute> lAttributes = new LinkedHashSet<DerivedOutputAttribute>();
							for (Map.Entry<String, String> e : f.props.entrySet())
								lAttributes.add(new DerivedOutputAttribute(e.getKey(), e.getValue()));
							lResult.put(new DerivedOutputStreamKey(f.name, f.format, lAttributes), lOutput.current);
						}
					}
				}
				return lResult;
			}

			@Override
			public DownloadTicketData getDerivedOutputTicket(Context iContext, List<DerivedOutputStreamKey> iStreams) throws Exception {
				Database db = iContext.getDatabase();
				Map<String, String> lContents = new LinkedHashMap<String, String>();
				List<String> lNames = new ArrayList<String>();
				for (DerivedOutputStreamKey k : iStreams) {
					DbFile lFile = null;
					for (DbConnection c : db.connections.values())
						if (db.isKindOf(c.type, "DerivedOutputRelationship"))
							for (DbFile f : db.object(c.to).files)
								if (f.name.equals(k.getFilename()) && f.format.equals(k.getFormat()))
									lFile = f;
					if (lFile == null)
						throw new Exception("No derived output file " + k.getFilename());
					lNames.add(lFile.name);
					lContents.put(lFile.name, lFile.props.getOrDefault("content", ""));
				}
				String lTicket = "derived:" + String.join(";", lNames);
				FcsClient.serve(lTicket, lContents);
				db.record("fcs.derivedoutput", "ticket", lTicket);
				return new DownloadTicketData(lTicket, iContext.getSession().getHost() + "/fcs", lNames);
			}
		};
	}
}
