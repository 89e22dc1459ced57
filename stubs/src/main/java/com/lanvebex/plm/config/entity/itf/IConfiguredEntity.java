// Stand-in for the platform's configured entity: a product of the stand-in Database and the models
// attached to it.
package com.lanvebex.plm.config.entity.itf;

import java.util.List;

import matrix.db.Context;

public interface IConfiguredEntity {
	List<String> getAttachedModels(Context iContext);
}
