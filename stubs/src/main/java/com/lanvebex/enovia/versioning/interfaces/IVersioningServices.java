// Stand-in for the platform's versioning services: next version codes, version information and new versions,
// computed from the stand-in Database's revision families and policy sequences.
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Map;

import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;

import matrix.db.Context;

public interface IVersioningServices {
	/** iRelations: the semantic relation (ENOVersioningSemanticRelationType) of the new version to each object. */
	IRequestAddVersion newRequestAddVersion(String iPhysicalId, String iTechLabel, Map<String, ?> iRelations);

	void addVersions(Context iContext, ENOVersioningOptions iOptions, int iFlags, Map<String, IRequestAddVersion> iRequests) throws ENOVersioningException;

	void addVersions(Context iContext, ENOVersioningOptions iOptions, Map<String, IRequestAddVersion> iRequests) throws ENOVersioningException;

	void computeVersionNumbers(Context iContext, Map<String, IRequestAddVersion> iRequests) throws Exception;

	IRequestVersionInformation newRequestVersionInformation(String iPhysicalId);

	void getVersionsInformation(Context iContext, ENOVersioningOptions iOptions, Map<String, IRequestVersionInformation> iRequests) throws Exception;
}
