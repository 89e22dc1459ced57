// Stand-in for the platform's knowledge value factory.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweValueFactory {
	IKweValue createString(Context iContext, String iValue);
}
