// Stand-in for the platform's IPLMDictionaryPublicItf: the dictionary of the stand-in Database.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {
	/** The type or relationship type, or null when unknown. */
	IPLMDictionaryPublicClassItf getClass(Context iContext, String iName);

	/** The interface, or null when unknown. */
	IPLMDictionaryPublicInterfaceItf getInterface(Context iContext, String iName);

	/** The vault of the objects of the class, for the operation (the same for every operation in the stand-in). */
	String retrieveVaults(Context iContext, IPLMDictionaryPublicClassItf iClass, String iOperation, String iOrganization, String iProject) throws MatrixException;

	boolean isKindOfType(Context iContext, String iType, String iAncestor);

	boolean isKindOfRelationClass(Context iContext, String iRelationship, String iAncestor);

	/** The policy that new objects of the class get: the first policy governing it or one of its parents. */
	String computeNewPolicyToUse2(Context iContext, IPLMDictionaryPublicClassItf iClass, List<String> iPilotTypes) throws Exception;
}
