// Stand-in for the platform's file-server (FCS) client. The file server is another machine: in the
// stand-in it is this class's table of tickets, which the checkout services fill when they hand out a
// ticket (the ticket's files, each with the content of its file in the stand-in Database).
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FcsClient {
	private static final Map<String, Map<String, String>> tickets = new ConcurrentHashMap<String, Map<String, String>>();

	/** Makes the files (name → content) downloadable with the ticket. */
	public static void serve(String iTicket, Map<String, String> iFiles) {
		tickets.put(iTicket, new LinkedHashMap<String, String>(iFiles));
	}

	/** Writes each file of the ticket to the next stream of the source, then flushes and closes it. */
	public static void checkout(String iTicket, String iActionURL, String iCookies, Object iHeaders, OutputStreamSource iSource, String iHost,
			Object iOptions, boolean iCloseStreams) throws IOException {
		Map<String, String> lFiles = iTicket == null ? null : tickets.get(iTicket);
		if (lFiles == null)
			throw new IOException("Unknown ticket " + iTicket + " on " + iActionURL);
		for (Map.Entry<String, String> e : lFiles.entrySet()) {
			OutputStream lOut = iSource.getNextOutputStream(e.getKey(), false);
			lOut.write(e.getValue().getBytes(StandardCharsets.UTF_8));
			lOut.flush();
			if (iCloseStreams)
				lOut.close();
		}
	}
}
