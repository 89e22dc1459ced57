// Stand-in for the platform's answer "is this the last version" of a version information request.
package com.lanvebex.enovia.versioning.interfaces;

public interface IRequestLastVersion {
	boolean isLastVersion();
}
