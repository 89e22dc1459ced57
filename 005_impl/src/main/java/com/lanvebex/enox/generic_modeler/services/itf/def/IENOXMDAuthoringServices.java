/*
 * Defines the authoring calls of a generic modeler for one symbolic type. Components and links are
 * passed as id strings, mostly in maps from id to a map of property name and value. Each method
 * takes the matrix Context and a list that receives ENOXMDError entries, and it may also throw. In
 * the tests of the Part implementation, the class is created by reflection from its resource name
 * and then called directly.
 */
package com.lanvebex.enox.generic_modeler.services.itf.def;

import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDStreamInformation;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;

import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * Generic Modeler Authoring Services: creation, linking, modification, revision and deletion of the
 * components and links of a symbolic type that is not internally supported.
 * The implementation of a symbolic type is named in ENOPSUResources.properties by the key
 * ENOXSymbolicType.Mapping.ModelerAuthoringClass.<symbolic type>.
 */
public interface IENOXMDAuthoringServices
{
	/**
	 * Returns a map of String to String built from the attributes of the components to create and
	 * the end-1 properties of their links.
	 */
	Map<String, String> createXCADGenericComponents(Context iContext, String iSymbolicType, Map<String, Map<String, String>> iComponentsAttributes, Map<String, Map<String, String>> iComponentsLinksPart1, String iCallingProcess, List<ENOXMDError> iErrors) throws Exception;

	/**
	 * In the Part tests, a named store is returned as given, an empty name gives "STORE", and an
	 * unknown name throws CommonWebException.
	 */
	String getStore(Context iContext, String iStore, List<ENOXMDError> iErrors) throws Exception;

	IStreamCheckinInformations buildStreamCheckinInfo(Context iContext, ENOXMDStreamInformation iStreamInformation, List<ENOXMDError> iErrors) throws Exception;

	Map<String, String> createXCADGenericLinks(Context iContext, String iSymbolicType, Map<String, String> iResultingLinks1, Map<String, String> iComponentsLinks1, Map<String, Map<String, String>> iComponentsLinksAttributes1, Map<String, Map<String, String>> iComponentsLinksAttributes2, String iCallingProcess, List<ENOXMDError> iErrors) throws Exception;

	/**
	 * Properties come in two maps keyed by component id; in the Part tests, V_Name is written to
	 * PLMEntity.PLM_ExternalID, and "Ext(XCADExtension/XCADExtension).V_CADOrigin" is written to
	 * XCADExtension.V_CADOrigin.
	 */
	void updateXCADGenericComponents(Context iContext, String iSymbolicType, Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithProperties, Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithLinksEnd1Properties, String iCallingProcess, List<ENOXMDError> iErrors) throws Exception;

	Map<String, Map<String, String>> reviseGenericComponents(Context iContext, Set<String> iComponentsToRevise, List<ENOXMDError> iErrors) throws Exception;

	/**
	 * In the Part tests, deleting a component also removes the links attached to it.
	 */
	void deleteXCADGenericComponents(Context iContext, Set<String> iComponentsToDelete, List<ENOXMDError> iErrors) throws Exception;

	/**
	 * In the Part tests, when an end-1 map holds both V_Name and PLM_ExternalID, the V_Name value
	 * ends up in PLM_ExternalID.
	 */
	void updateXCADGenericLinks(Context iContext, String iSymbolicType, Map<String, Map<String, String>> iLinkToBeUpdatedWithEnd1Properties, Map<String, Map<String, String>> iLinkToBeUpdatedWithEnd2Properties, String iCallingProcess, List<ENOXMDError> iErrors) throws Exception;

	/**
	 * The map goes from link id to symbolic type; in the Part tests, only the link is removed and
	 * the component at its end remains.
	 */
	void deleteXCADGenericLinks(Context iContext, Map<String, String> iLinksToDelete, String iCallingProcess, List<ENOXMDError> iErrors) throws Exception;

	/**
	 * The maps are keyed alike: link id, new target component, and property updates for each of
	 * the two parts; in the Part tests, the result maps each key to its link id.
	 */
	Map<String, String> replaceXCADGenericLinks(Context iContext, Map<String, String> iLinksToReplaceIDs, Map<String, String> iComponentsIDsToReroute, Map<String, Map<String, String>> iLinksProperetiesToBeUpdatedPart1, Map<String, Map<String, String>> iLinksProperetiesToBeUpdatedPart2, String iCallingProcess, List<ENOXMDError> iErrors) throws Exception;

	Map<String, String> operateOnXCADGenericLinksFromPointingComponent(Context iContext, Map<String, Set<String>> iRevisedComponentsPairs, Map<String, String> iLinksToCreate, Map<String, String> iLinksToDelete, Map<String, String> iLinksToKeep, Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithProperties, Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithLinksEnd2Properties, String iCallingProcess, List<ENOXMDError> iErrors) throws Exception;
}
