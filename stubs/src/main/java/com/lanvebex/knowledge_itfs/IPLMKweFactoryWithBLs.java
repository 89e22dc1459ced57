// Stand-in for the platform's knowledge factory that runs business logic on proxies of new objects.
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

public interface IPLMKweFactoryWithBLs {
	/** Runs the business logic of the operation named by the parameters (OperationId, OperationDetail) on the proxy. */
	void initializeProxyWithBusinessLogic(Context iContext, Map<String, IKweValue> iParameters, IKweInstance iProxy) throws Exception;
}
