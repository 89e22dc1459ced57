// Stand-in for the platform's IPLMxCoreAccess: the modeler session's access to the data; the session
// hands out one bound to its Context.
package com.lanvebex.vplm.interfaces.access;

import matrix.db.Context;

public interface IPLMxCoreAccess {
	Context getContext();
}
