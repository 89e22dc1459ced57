// Stand-in for the platform's stream checkout: one file-server ticket for several streams.
package com.lanvebex.platform.model.itf;

import java.util.List;

import matrix.db.Context;

public interface IStreamCommonCheckout {
	ICommonCheckoutTicketData getCheckoutTicket(Context iContext, List<IStreamCheckoutInformations> iStreams, boolean iDownload) throws Exception;
}
