package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;

/**
 * One stream (file) of a component: its kind (Authoring, Visu, Linkable, Derived, ...), its
 * format and file data. The navigation services fill it and the host hands it to the CAD client.
 * An empty CAD origin means a V6 stream, any other one a V5 stream.
 */
public class ENOXStreamInformation {

	private String mStreamName = null;
	private String mStreamCorrelationID = null;
	private String mStreamKind = null;
	private String mStreamFormat = null;
	private String mProjectionFileNameWithoutType = null;
	private String mProjectionFileType = null;
	private String mFileChecksum = null;
	private String mFileSize = null;
	private String mLateType = null;
	private Boolean mSynchroStatus = null;
	private IENOXComponentId mParentId = null;
	private String mCadOrigin = null;
	private Boolean mIsV5 = null;
	private String mStreamId = null;

	/**
	 * Constructor of a requested stream, before its file data is read
	 * @param iStreamCorrelationID identifier that the client uses to match the stream
	 * @param iStreamKind kind of stream
	 * @param iStreamFormat format of the stream
	 * @param iParentId component holding the stream
	 * @param iCadOrigin CAD origin of the stream
	 */
	public ENOXStreamInformation(String iStreamCorrelationID, String iStreamKind, String iStreamFormat, IENOXComponentId iParentId, String iCadOrigin) {
		this(iStreamCorrelationID, iStreamKind, iStreamFormat, iParentId, iCadOrigin, null);
	}

	/**
	 * Constructor of a requested stream, before its file data is read
	 * @param iStreamId identifier of a derived stream among the derived outputs of the same format
	 */
	public ENOXStreamInformation(String iStreamCorrelationID, String iStreamKind, String iStreamFormat, IENOXComponentId iParentId, String iCadOrigin, String iStreamId) {
		this(null, iStreamCorrelationID, iStreamKind, iStreamFormat, null, null, null, null, null, iParentId, iCadOrigin, null, iStreamId);
	}

	/**
	 * Constructor of a stream read from the database
	 */
	public ENOXStreamInformation(String iStreamName, String iStreamCorrelationID, String iStreamKind, String iStreamFormat, String iProjectionFileNameWithoutType, String iProjectionFileType,
			String iFileChecksum, String iFileSize, Boolean iSynchroStatus, IENOXComponentId iParentId, String iCadOrigin, Boolean iIsV5) {
		this(iStreamName, iStreamCorrelationID, iStreamKind, iStreamFormat, iProjectionFileNameWithoutType, iProjectionFileType, iFileChecksum, iFileSize, iSynchroStatus, iParentId, iCadOrigin, iIsV5, null);
	}

	/**
	 * Constructor of a derived stream read from the database
	 */
	public ENOXStreamInformation(String iStreamName, String iStreamCorrelationID, String iStreamKind, String iStreamFormat, String iProjectionFileNameWithoutType, String iProjectionFileType,
			String iFileChecksum, String iFileSize, Boolean iSynchroStatus, IENOXComponentId iParentId, String iCadOrigin, Boolean iIsV5, String iStreamId) {
		mStreamName = iStreamName;
		mStreamCorrelationID = iStreamCorrelationID;
		mStreamKind = iStreamKind;
		mStreamFormat = iStreamFormat;
		mProjectionFileNameWithoutType = iProjectionFileNameWithoutType;
		mProjectionFileType = iProjectionFileType;
		mFileChecksum = iFileChecksum;
		mFileSize = iFileSize;
		mSynchroStatus = iSynchroStatus;
		mParentId = iParentId;
		mCadOrigin = iCadOrigin;
		mIsV5 = iIsV5;
		mStreamId = iStreamId;
	}

	/**
	 * @return the file name, with its type
	 */
	public String getStreamName() {
		return mStreamName;
	}

	public void setStreamName(String iStreamName) {
		mStreamName = iStreamName;
	}

	public String getStreamCorrelationID() {
		return mStreamCorrelationID;
	}

	public void setStreamCorrelationID(String iStreamCorrelationID) {
		mStreamCorrelationID = iStreamCorrelationID;
	}

	public String getStreamKind() {
		return mStreamKind;
	}

	public String getStreamFormat() {
		return mStreamFormat;
	}

	public String getProjectionFileNameWithoutType() {
		return mProjectionFileNameWithoutType;
	}

	public void setProjectionFileNameWithoutType(String iProjectionFileNameWithoutType) {
		mProjectionFileNameWithoutType = iProjectionFileNameWithoutType;
	}

	public String getProjectionFileType() {
		return mProjectionFileType;
	}

	public void setProjectionFileType(String iProjectionFileType) {
		mProjectionFileType = iProjectionFileType;
	}

	public String getFileChecksum() {
		return mFileChecksum;
	}

	public void setFileChecksum(String iFileChecksum) {
		mFileChecksum = iFileChecksum;
	}

	public String getFileSize() {
		return mFileSize;
	}

	public void setFileSize(String iFileSize) {
		mFileSize = iFileSize;
	}

	public String getLateType() {
		return mLateType;
	}

	public void setLateType(String iLateType) {
		mLateType = iLateType;
	}

	public Boolean getSynchroStatus() {
		return mSynchroStatus;
	}

	public void setSynchroStatus(Boolean iSynchroStatus) {
		mSynchroStatus = iSynchroStatus;
	}

	public IENOXComponentId getParentId() {
		return mParentId;
	}

	public String getCadOrigin() {
		return mCadOrigin;
	}

	public Boolean isV5() {
		return mIsV5;
	}

	public String getStreamId() {
		return mStreamId;
	}
}
