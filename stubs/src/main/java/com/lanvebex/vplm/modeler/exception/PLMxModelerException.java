// Stand-in for the platform's PLMxModelerException: a modeler error with its message id.
package com.lanvebex.vplm.modeler.exception;

public class PLMxModelerException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String msgId;

	public PLMxModelerException(String iMsgId, String iMessage) {
		super(iMessage);
		msgId = iMsgId;
	}

	public String getMsgId() {
		return msgId;
	}
}
