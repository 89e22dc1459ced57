// Stand-in for the platform's versioning request "add a version": after computeVersionNumbers it holds
// the code of the version to create, or an error.
package com.lanvebex.enovia.versioning.interfaces;

public interface IRequestAddVersion {
	String getNewVersionCode();

	boolean isOKStatus();

	String getErrorMessage();
}
