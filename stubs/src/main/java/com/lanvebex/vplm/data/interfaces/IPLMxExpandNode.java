// Stand-in for the platform's IPLMxExpandNode: a node of a product expansion (an instance with its
// reference); attribute values are PLMQLNULL when absent.
package com.lanvebex.vplm.data.interfaces;

public interface IPLMxExpandNode {
	Object getPLMID();

	boolean isRepresentation();

	Object getRefAttributeValue(String iName);

	Object getInstAttributeValue(String iName);
}
