// Stand-in for the platform's IPLMDictionaryPublicEntityItf: a dictionary entity (type, relationship or
// interface) of the stand-in Database.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicEntityItf {
	String getName();

	boolean isKindOf(Context iContext, String iAncestor);

	IPLMDictionaryPublicAttributeItf getAttribute(Context iContext, String iName);
}
