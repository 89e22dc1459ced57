package com.lanvebex.enox.common.services.itf.utility;

/**
 * One derived output of an object: its file name and its format.
 */
public class ENOXDerivedOutputProperties {

	protected String _doFileName;
	protected String _format;

	/**
	 * No job reads the synchronisation of a derived output back: it is not kept.
	 */
	public void setIssync(boolean iIssync) {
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
