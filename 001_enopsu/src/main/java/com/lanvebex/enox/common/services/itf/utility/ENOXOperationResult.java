package com.lanvebex.enox.common.services.itf.utility;

/**
 * Whether an authoring operation is authorized, with the id of the message to show.
 */
public class ENOXOperationResult {

	private final boolean mIsAuthorized;
	private final String mMessageId;

	public ENOXOperationResult(boolean iIsAuthorized, String iMessageId) {
		mIsAuthorized = iIsAuthorized;
		mMessageId = iMessageId;
	}

	public boolean isAuthorized() {
		return mIsAuthorized;
	}

	public String getMessageId() {
		return mMessageId;
	}
}
