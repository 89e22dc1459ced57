// Stand-in for the platform's IOxIdentifiable: something that has an oxid.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

public interface IOxIdentifiable {
	Oxid getOxid();
}
