// Stand-in for the platform's GCOHandlerForSynchro: reads, from the GCO business object of the stand-in
// Database (found by name), which attributes each type synchronizes: its multi-line attribute
// "IEF-SynchroAttributes" holds lines "Type|attr1,attr2,..." (an attribute is plain or Ext(Pkg/Ext).Attr).
package com.lanvebex.xcadparam.data;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.DbObject;

public class GCOHandlerForSynchro {
	private static final String SYNCHRO_ATTRIBUTES = "IEF-SynchroAttributes";
	private final String gcoName;
	private final Map<String, Set<String>> attributesForComputation = new LinkedHashMap<String, Set<String>>();

	public GCOHandlerForSynchro(String iGCOName, Context iContext) {
		gcoName = iGCOName;
	}

	public void initializeFromDB(Context iContext) throws MatrixException {
		DbObject lGCO = null;
		for (DbObject o : iContext.getDatabase().objects.values())
			if (o.name.equals(gcoName) && o.attributes.containsKey(SYNCHRO_ATTRIBUTES))
				lGCO = o;
		if (lGCO == null)
			throw new MatrixException("GCO " + gcoName + " does not exist");
		attributesForComputation.clear();
		List<String> lValues = lGCO.attributes.get(SYNCHRO_ATTRIBUTES);
		for (String lLine : String.join("\n", lValues).split("\n")) {
			int i = lLine.indexOf('|');
			if (i < 0)
				continue;
			Set<String> lAttributes = attributesForComputation.computeIfAbsent(lLine.substring(0, i).trim(), k -> new LinkedHashSet<String>());
			for (String a : lLine.substring(i + 1).split(","))
				if (!a.trim().isEmpty())
					lAttributes.add(a.trim());
		}
	}

	public Map<String, Set<String>> getAttributesForComputation() {
		return attributesForComputation;
	}
}
