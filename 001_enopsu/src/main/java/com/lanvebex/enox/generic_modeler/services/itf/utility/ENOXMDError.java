package com.lanvebex.enox.generic_modeler.services.itf.utility;

import java.util.List;

/**
 * An error that a generic modeler appends to the error list it is given. The calling service turns
 * each one into an ENOXError on its context.
 */
public class ENOXMDError {

	private String mErrorMessage = null;
	private List<String> mObjectIdsOrPathIds = null;
	private List<String> mInternalParameters = null;

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public List<String> getObjectIdsOrPathIds() {
		return mObjectIdsOrPathIds;
	}

	public List<String> getInternalParameters() {
		return mInternalParameters;
	}
}
