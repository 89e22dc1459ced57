package com.lanvebex.enopsu.generic_modeler.services.impl;

import com.lanvebex.enox.generic_modeler.services.itf.def.IENOXMDNavigationServices;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;

import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * Example of Generic Modeler Services implementation for PSU
 * Services used to support Checkout service and Generic Modeler mapping
 */
public class ENOPSUMDNavigationServices implements IENOXMDNavigationServices
{
	/**
	  * {inheritDoc}
	  */
	@Override
	public List<List<String>> 		completeBasedOnXCADGenericType			(Context iContext, 																	// PLM session context
			  																String iTypeToPreCheck,																// Type to check and set
			  																Set<String> iObjectsPIDSet,															// Component list to check out
			  																Integer iLoosingType,																// Are the maturity / ownership preserved during Checkout and Revise
			  																Set<String> iAssociatedRepresentationNames, 										// Name filter on Representation linked to Checked out components, null means none
			  																Set<String> iInterfacesTypesFilterSymbolicNames,									// Interface type filter on Interfaces linked to Checked out components, null means none
			  																List<ENOXMDError> iErrors)															// Generated error list
			  																throws Exception{
		// Every call throws, whatever the type, loosing mode or filters. No checkout list is
		// returned, not even an empty one, and iErrors stays untouched.
		throw new Exception("Default implementation not allowed.");
	}

	/**
	  * {inheritDoc}
	  */
	@Override
	public void 																				completeWithGenericModelerXCADProperties		(Context iContext,														// PLM session context
			  																														 Map<String, Map<String, String>> iComponents,			// Components to complete, with:
																																																		//	key = Component PLM identifier
																																																		//	values = Component properties map or new values to set
																																								 Map<String, Map<String, String>> iComponentsLinksPart1,// Links Out to complete, with:
																																																		//	key = Links PLM identifier
																																																		//	values = Links properties map or new values to set
																																								 Map<String, Map<String, String>> iComponentsLinksPart2,// Links In to complete, with:
																																																		//	key = Links PLM identifier
																																																		//	values = Links properties, accepted values:
																																																		//	sCADOriginAttrName = "V_CADOrigin"
																																																		//	sProjectAttrName = "project"
																																								 Map<String, Map<String, String>> irepresentationsMap, // Related representation to complete, with:
																																																		//	key = Representation PLM identifier
																																																		//	values = Representation properties map, accepted values:
																																																		//	sCADOriginAttrName = "V_CADOrigin"
																																								 List<ENOXMDError> iErrors)								// Generated error list
			  																														 throws Exception{
		// Always throws before reading any map, so no component, link or representation entry is
		// completed or changed, and iErrors stays empty.
		throw new Exception("Default implementation not allowed.");
	}

	/**
	  * {inheritDoc}
	  */
	@Override
	public Boolean identifySymbolicType(Context iContext, String iTypeName, Map<String,Object> iExtraInformationMap) throws Exception
	{
		// Always throws, so it never returns TRUE, FALSE or null. A caller gets the exception
		// instead of an answer about the type name, and iExtraInformationMap is never read.
		throw new Exception("Default implementation not allowed.");
	}
}
