// Stand-in for the platform's download ticket of derived outputs: the ticket, the file server's URL
// and the file names, in the order of the requested streams.
package com.lanvebex.platform.model.itf;

import java.util.List;

public class DownloadTicketData {
	private final String ticket;
	private final String fcsUrl;
	private final List<String> filenames;

	public DownloadTicketData(String iTicket, String iFcsUrl, List<String> iFilenames) {
		ticket = iTicket;
		fcsUrl = iFcsUrl;
		filenames = iFilenames;
	}

	public String getTicket() {
		return ticket;
	}

	public String getFcsUrl() {
		return fcsUrl;
	}

	public List<String> getFilenames() {
		return filenames;
	}
}
