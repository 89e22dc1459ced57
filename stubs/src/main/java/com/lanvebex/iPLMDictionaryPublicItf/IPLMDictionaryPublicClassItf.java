// Stand-in for the platform's IPLMDictionaryPublicClassItf: a type or relationship type of the dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicClassItf extends IPLMDictionaryPublicEntityItf {
}
