// Stand-in for the platform's IPLMDictionaryPublicAttributeItf: an attribute of a dictionary entity.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;

public interface IPLMDictionaryPublicAttributeItf {
	String getName();

	/** "<owner>.<name>", the owner being the type or interface that declares the attribute. */
	String getFullName(Context iContext);

	/** String, Integer, Double, Boolean or Date. */
	String getPrimitive(Context iContext);

	Boolean isMultiValuated(Context iContext);

	String getDefaultValue(Context iContext);

	/** The attribute's property (Mandatory, ...), or null when it has none. */
	String getPropertyValue(Context iContext, String iProperty);

	String getDimension(Context iContext);

	String getPreferredUnit(Context iContext);

	int getMaxLength(Context iContext);

	List<String> getAuthorizedValues(Context iContext);
}
