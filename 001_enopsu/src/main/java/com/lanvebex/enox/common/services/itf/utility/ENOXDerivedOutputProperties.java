package com.lanvebex.enox.common.services.itf.utility;

/**
 * One derived output of an object: its file name, its format and whether it is synchronised
 * with the authoring data.
 */
public class ENOXDerivedOutputProperties {

	protected boolean _issync;
	protected String _doFileName;
	protected String _format;

	public boolean isIssync() {
		return _issync;
	}

	public void setIssync(boolean iIssync) {
		_issync = iIssync;
	}

	public String getDoFileName() {
		return _doFileName;
	}

	public void setDoFileName(String iDoFileName) {
		_doFileName = iDoFileName;
	}

	public String getFormat() {
		return _format;
	}

	public void setFormat(String iFormat) {
		_format = iFormat;
	}
}
