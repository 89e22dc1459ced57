// Stand-in for the platform's IPLMDictionaryPublicAttributeItf: an attribute of a dictionary entity.
package com.lanvebex.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicAttributeItf {
	String getName();

	String getType();
}
