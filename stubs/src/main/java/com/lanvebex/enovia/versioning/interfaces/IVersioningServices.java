// Stand-in for the platform's versioning services: next version codes and version information,
// computed from the stand-in Database's revision families and policy sequences.
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Map;

import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import matrix.db.Context;

public interface IVersioningServices {
	IRequestAddVersion newRequestAddVersion(String iPhysicalId, String iTechLabel, Map<String, ENOVersioningSemanticRelationType> iRelations);

	void computeVersionNumbers(Context iContext, Map<String, IRequestAddVersion> iRequests) throws Exception;

	IRequestVersionInformation newRequestVersionInformation(String iPhysicalId);

	void getVersionsInformation(Context iContext, ENOVersioningOptions iOptions, Map<String, IRequestVersionInformation> iRequests) throws Exception;
}
