// Stand-in for the platform's checkout ticket: the ticket, the file server's URL and the name under
// which each requested stream (by correlation id) is downloaded.
package com.lanvebex.platform.model.itf;

public interface ICommonCheckoutTicketData {
	String getTicket();

	String getFcsUrl();

	String getProjectionFileName(String iCorrelationId);
}
