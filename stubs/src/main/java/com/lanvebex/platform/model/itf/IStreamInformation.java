// Stand-in for the platform's stream information: one file of an object (its persistency name and type
// are its name without and with only its extension, its late type the extension in lower case; its
// MD5, synchronisation and V5 flags are the file's "md5", "isSync" and "isV5" properties).
package com.lanvebex.platform.model.itf;

public interface IStreamInformation {
	String getLateType();

	String getPersistencyName();

	String getPersistencyType();

	Long getFileSize();

	String getMD5();

	Boolean getSynchronizationStatus();

	Boolean isV5();
}
