// Stand-in for the platform's IPLMDictionaryPublicInterfaceItf: an interface (extension) of the dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicInterfaceItf extends IPLMDictionaryPublicEntityItf {
}
