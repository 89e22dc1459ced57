// Stand-in for the platform's graphic properties services.
package com.lanvebex.platform.model.product.itf;

import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.product.PGPPropertiesValues;
import com.lanvebex.platform.model.product.PrdNavBusContainer;

import matrix.db.Context;

public interface IPGPServices {
	Map<PrdNavBusContainer, PGPPropertiesValues> getGraphicProperties(Context iContext, Set<PrdNavBusContainer> iContainers) throws Exception;
}
