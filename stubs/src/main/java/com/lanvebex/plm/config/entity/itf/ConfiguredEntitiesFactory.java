// Stand-in for the platform's configuration services: the models attached to a product are the
// objects that its "Configuration Context" connections of the stand-in Database lead to.
package com.lanvebex.plm.config.entity.itf;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;

public class ConfiguredEntitiesFactory {

	public static IConfiguredEntitiesFactory getConfiguredEntitiesFactory(Context iContext) {
		return (iCreateContext, iPhysicalId) -> {
			DbObject o = iCreateContext.getDatabase().object(iPhysicalId);
			if (o == null)
				return null;
			return iModelsContext -> {
				Database db = iModelsContext.getDatabase();
				List<String> lModels = new ArrayList<String>();
				for (DbConnection c : db.connections(o, "Configuration Context", true))
					lModels.add(c.to);
				return lModels;
			};
		};
	}
}
