// Stand-in for the platform's builder of stream checkout requests.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

public interface IStreamCheckoutInfosBuilder {
	IStreamCheckoutInformations buildAuthoringStreamCheckoutInfo(INavBusObject iObject, String iCorrelationId);

	IStreamCheckoutInformations buildVisuStreamCheckoutInfo(INavBusObject iObject, String iCorrelationId);

	IStreamCheckoutInformations buildLinkableStreamCheckoutInfo(INavBusObject iObject, String iCorrelationId);
}
