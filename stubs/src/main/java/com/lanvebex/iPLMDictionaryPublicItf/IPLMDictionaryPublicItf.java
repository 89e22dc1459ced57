// Stand-in for the platform's IPLMDictionaryPublicItf: the dictionary of the stand-in Database.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;

public interface IPLMDictionaryPublicItf {
	/** The type or relationship type, or null when unknown. */
	IPLMDictionaryPublicClassItf getClass(Context iContext, String iName);

	/** The interface, or null when unknown. */
	IPLMDictionaryPublicInterfaceItf getInterface(Context iContext, String iName);

	boolean isKindOfType(Context iContext, String iType, String iAncestor);

	boolean isKindOfRelationClass(Context iContext, String iRelationship, String iAncestor);

	/** The policy that new objects of the class get: the first policy governing it or one of its parents. */
	String computeNewPolicyToUse2(Context iContext, IPLMDictionaryPublicClassItf iClass, List<String> iPilotTypes) throws Exception;
}
