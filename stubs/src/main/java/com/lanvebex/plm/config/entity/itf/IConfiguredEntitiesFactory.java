// Stand-in for the platform's factory of configured entities.
package com.lanvebex.plm.config.entity.itf;

import matrix.db.Context;

public interface IConfiguredEntitiesFactory {
	/** The configured entity of an object, or null when the object does not exist. */
	IConfiguredEntity CreateConfiguredEntity(Context iContext, String iPhysicalId);
}
