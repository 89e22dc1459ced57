package com.lanvebex.enox.common.services.itf.utility;

/**
 * Checkout ticket and the URL of the file server that serves it.
 * Equality is identity: each checkout gives its own entry.
 */
public class ENOXTicketInformation {

	protected String _sTicket;
	protected String _sActionURL;

	public ENOXTicketInformation(String iTicket, String iActionURL) {
		_sTicket = iTicket;
		_sActionURL = iActionURL;
	}

	public String getsTicket() {
		return _sTicket;
	}

	public String getsActionURL() {
		return _sActionURL;
	}
}
