// Stand-in for the platform's versioning request "add a version": after computeVersionNumbers it holds
// the code of the version to create, or an error; after addVersions the id of the version created.
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Set;

public interface IRequestAddVersion {
	String getNewVersionCode();

	boolean isOKStatus();

	String getErrorMessage();

	char getType();

	String getNewVersionId();

	void setRelsToDuplicate(Set<String> iRelIds, Set<String> iRelIdsToKeep);

	void setImportOrder(int iOrder);

	void setNewVersionCode(String iCode);
}
