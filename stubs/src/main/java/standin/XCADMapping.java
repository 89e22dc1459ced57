// Stand-in for the platform: the XCAD mapping of a mapping owner (the representation that holds a CAD
// file, or a family). It is the owner's multi-valued attribute "XCADMapping" of the stand-in Database,
// one "uuid|pid|stamp|ref" value a mapped CAD identifier: the physical id of the object or connection it
// maps, that object's stamp when the CAD file was last saved and, for an instance, the physical id of the
// reference it then pointed to. The current stamp of an object is its "stamp", of a connection its "stamp"
// property. The owner's multi-valued attribute "XCADCustomData" holds "uuid|docid" values: the document
// each CAD identifier points to.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XCADMapping {
	private static final String ATTRIBUTE = "XCADMapping";

	public final String uuid;
	public final String pid;
	public final String stamp;
	public final String ref;

	private XCADMapping(String iValue) {
		String[] lParts = (iValue + "|||").split("\\|", -1);
		uuid = lParts[0];
		pid = lParts[1];
		stamp = lParts[2];
		ref = lParts[3];
	}

	/** The entries of an owner, in order. */
	public static List<XCADMapping> of(DbObject iOwner) {
		List<XCADMapping> lResult = new ArrayList<XCADMapping>();
		List<String> lValues = iOwner.attributes.get(ATTRIBUTE);
		if (lValues != null)
			for (String v : lValues)
				lResult.add(new XCADMapping(v));
		return lResult;
	}

	/** The entry of an owner that maps pid, or null. */
	public static XCADMapping find(DbObject iOwner, String iPid) {
		for (XCADMapping m : of(iOwner))
			if (m.pid.equals(iPid))
				return m;
		return null;
	}

	/** Drops the entries of the CAD identifiers from the owner's mapping. */
	public static void unregister(Database db, DbObject iOwner, Collection<String> iUuids) {
		List<String> lValues = iOwner.attributes.get(ATTRIBUTE);
		if (lValues != null && lValues.removeIf(v -> iUuids.contains(new XCADMapping(v).uuid)))
			db.modified(iOwner, ATTRIBUTE);
	}

	/** The document the CAD identifier of an owner points to, or null. */
	public static String customData(DbObject iOwner, String iUuid) {
		List<String> lValues = iOwner.attributes.get("XCADCustomData");
		if (lValues != null)
			for (String v : lValues)
				if (v.startsWith(iUuid + "|"))
					return v.substring(iUuid.length() + 1);
		return null;
	}

	/** The current stamp of an object or connection, null when there is none of this id. */
	public static String currentStamp(Database db, String iPid) {
		DbObject o = db.object(iPid);
		if (o != null)
			return o.stamp;
		DbConnection c = db.connection(iPid);
		return c == null ? null : c.props.getOrDefault("stamp", "");
	}
}
