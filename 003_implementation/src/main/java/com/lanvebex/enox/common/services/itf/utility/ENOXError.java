package com.lanvebex.enox.common.services.itf.utility;

import java.util.List;

/**
 * An error that a service adds to its context (ENOPSUContext.addError) instead of failing the
 * whole call. The host reads them through IENOXContext.getErrors.
 */
public class ENOXError {

	private String mMessage = null;
	private String mFunctionalAction = null;
	private List<String> mInternalParameters = null;
	private List<String> mObjectRelatedIdentifierPath = null;

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String iMessage) {
		mMessage = iMessage;
	}

	/**
	 * @return what the service was doing, one of the ENOXDeclarations.sError... actions
	 */
	public String getFunctionalAction() {
		return mFunctionalAction;
	}

	public void setFunctionalAction(String iFunctionalAction) {
		mFunctionalAction = iFunctionalAction;
	}

	/**
	 * @return the values that the message is built from
	 */
	public List<String> getInternalParameters() {
		return mInternalParameters;
	}

	public void setInternalParameters(List<String> iInternalParameters) {
		mInternalParameters = iInternalParameters;
	}

	/**
	 * @return the public ids of the object, or of the path of objects, that the error is about
	 */
	public List<String> getObjectRelatedIdentifierPath() {
		return mObjectRelatedIdentifierPath;
	}

	public void setObjectRelatedIdentifierPath(List<String> iObjectRelatedIdentifierPath) {
		mObjectRelatedIdentifierPath = iObjectRelatedIdentifierPath;
	}
}
