// Stand-in for the platform's checkout request of one stream: an object, the kind of its stream
// (Authoring, Visu or Linkable) and the caller's correlation id.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

public interface IStreamCheckoutInformations {
	INavBusObject getObject();

	String getStreamKind();

	String getCorrelationId();
}
