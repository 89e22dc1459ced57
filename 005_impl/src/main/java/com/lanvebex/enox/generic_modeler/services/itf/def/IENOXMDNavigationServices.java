package com.lanvebex.enox.generic_modeler.services.itf.def;

import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;

import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * Generic Modeler Navigation Services: checkout completion, properties completion and symbolic type
 * identification for a symbolic type that is not internally supported.
 * The implementation of a symbolic type is named in ENOPSUResources.properties by the key
 * ENOXSymbolicType.Mapping.ModelerNavigationClass.<symbolic type>.
 */
public interface IENOXMDNavigationServices
{
	List<List<String>> completeBasedOnXCADGenericType(Context iContext, String iTypeToPreCheck, Set<String> iObjectsPIDSet, Integer iLoosingType, Set<String> iAssociatedRepresentationNames, Set<String> iInterfacesTypesFilterSymbolicNames, List<ENOXMDError> iErrors) throws Exception;

	void completeWithGenericModelerXCADProperties(Context iContext, Map<String, Map<String, String>> iComponents, Map<String, Map<String, String>> iComponentsLinksPart1, Map<String, Map<String, String>> iComponentsLinksPart2, Map<String, Map<String, String>> irepresentationsMap, List<ENOXMDError> iErrors) throws Exception;

	Boolean identifySymbolicType(Context iContext, String iTypeName, Map<String, Object> iExtraInformationMap) throws Exception;
}
