// Stand-in for the platform's product attribute access: instance positions.
package com.lanvebex.platform.model.product.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;

import matrix.db.Context;

public interface IProductAttributesAccess {
	Map<INavBusConnection, CommonPositionMatrix> getInstancePositionMatrix_bulk(Context iContext, List<INavBusConnection> iInstances) throws Exception;
}
