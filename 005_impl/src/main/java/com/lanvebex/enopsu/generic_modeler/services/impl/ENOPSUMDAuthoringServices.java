/*
 * Updates the attributes of generic-modeler components and links, revises and deletes components,
 * deletes links and reroutes links onto replacement connections; each creation method,
 * buildStreamCheckinInfo and operateOnXCADGenericLinksFromPointingComponent only throw. The update
 * and replace methods share one path: each PLM identifier is turned into an Oxid through the Oxid
 * service and wrapped as a navigation object or connection. The dictionary class of its type then
 * maps incoming property names to dictionary attributes. Names starting with "Ext" are resolved
 * through a dictionary interface instead. The collected values are written in one bulk call, or
 * handed to the connection replace service.
 */
package com.lanvebex.enopsu.generic_modeler.services.impl;

import static com.lanvebex.enopsu.generic_modeler.services.impl.ENOPSUMDDeclarations.sDescriptionAttrName;
import static com.lanvebex.enopsu.generic_modeler.services.impl.ENOPSUMDDeclarations.sNameAttrName;
import static com.lanvebex.enopsu.generic_modeler.services.impl.ENOPSUMDDeclarations.sTitleAttrName;

import com.lanvebex.enox.generic_modeler.services.itf.def.IENOXMDAuthoringServices;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDStreamInformation;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.lanvebex.rest.service.lifecycle.ReviseResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * Example of Generic Modeler Authoring Services implementation for PSU
 * Services used to manage Generic Modeler creation, linking, modification and deletion
 */
public class ENOPSUMDAuthoringServices implements IENOXMDAuthoringServices
{
	/**
	 * {inheritDoc}
	 */
	@Override
	public Map<String, String> 		createXCADGenericComponents			(Context iContext,																							// PLM session context
																		 String iSymbolicType,																						// Component symbolic type
																		 Map<String, Map<String, String>> iComponentsAttributes,													// Pre-populated attributes for each component, key = to be created Component PLM identifier
																		 Map<String, Map<String, String>> iComponentsLinksPart1,													// Pre-populated attributes for the first link created with each component, key = to be created Component PLM identifier
																		 String iCallingProcess,																					// Calling process name
																		 List<ENOXMDError> iErrors)																					// Generated error list
																		 throws Exception{
	  // Any call fails with this exception, so no component is created and nothing is added to the
	  // error list.
	  throw new Exception("Default implementation not allowed.");
	}

	/**
	 * {inheritDoc}
	 */
	public String getStore(Context context, String store, List<ENOXMDError> errors) throws Exception
	{
		try {
			// The lookup is delegated to the precheckin services; the error list argument is not
			// read.
			return StreamManagementProvider.getPrecheckinServices().getStore(context, store); 
		}
		catch(Exception e) {
			// The exception is rethrown unchanged, so the method behaves as if there were no try
			// block.
			throw e;
		}
	}
	
	/**
	 * {inheritDoc}
	 */
	@Override
	public IStreamCheckinInformations buildStreamCheckinInfo(Context iContext, ENOXMDStreamInformation iStreamInformation,										// Stream information
																 List<ENOXMDError> iErrors)																								// OUT: Errors
																 throws Exception{
		// Every call fails here; no check-in information is built.
		throw new Exception("Default implementation not allowed.");
	}	
	
	/**
	 * {inheritDoc}
	 */
	@Override
	public Map<String, String> 		createXCADGenericLinks						(Context iContext,																							// PLM session context
																				 String iSymbolicType,																						// New XCAD PLM Link symbolic type
																				 Map<String, String> iResultingLinks1,																		// Resulting links from the first creation part
																				 Map<String, String> iComponentsLinks1,																		// Component created in the second creation part
																				 Map<String, Map<String, String>> iComponentsLinksAttributes1,												// Attributes for the first creation part
																				 Map<String, Map<String, String>> iComponentsLinksAttributes2,												// Attributes for the second creation part
																				 String iCallingProcess,																					// Calling process name
																				 List<ENOXMDError> iErrors)																					// Generated error list
																				 throws Exception{
		// Every call fails here; no link is created.
		throw new Exception("Default implementation not allowed.");
	}
	
	/**
	 * {inheritDoc}
	 */
	@Override
	public void updateXCADGenericComponents												(Context iContext,																							// PLM session context
																						 String iSymbolicType,																						// Component symbolic type
																						 Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithProperties,							// Attributes of what should be updated
																						 Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithLinksEnd1Properties,					// Links out (1st part) update attributes
																						 String iCallingProcess,																					// Calling process name
																						 List<ENOXMDError> iErrors)																					// Generated error list
																						 throws Exception{
		// Only the PIDs that are keys of the first map are processed. The second map is read only
		// for those same PIDs, so a component that appears in the second map alone is ignored.
		// Nothing is written until every component has been resolved, so a missing component makes
		// the method throw before any attribute changes.
		try {
			// get Map<Oxid, Component Properties> and update all
			IOxidService oxidService = IdentificationServicesProvider.getOxidService();
			// The services are fetched once, outside the loop, and reused for every component.
			INavBusProvider busProvider = NavigationServicesProvider.getNavBusProvider();
			// Gathers the attribute changes of all components, so they can be written together in
			// the single bulk call at the end.
			Map <INavBusObject, Map <IPLMDictionaryPublicAttributeItf, String>> mapToSend = new HashMap<INavBusObject, Map <IPLMDictionaryPublicAttributeItf, String>> ();
			Iterator<Entry<String, Map<String, String>>> componentIt = iComponentsAttributesToBeUpdatedWithProperties.entrySet().iterator();
			while(componentIt.hasNext()) {
				Entry<String, Map<String, String>> componentEntry = componentIt.next();
				String componentPID = componentEntry.getKey();
				Map<String, String> componentProperties = componentEntry.getValue();
				// get name to rename
				List <String> pids = new ArrayList <String>();
				// The lookup takes a list, so the PID is wrapped in a one-element list.
				pids.add(componentPID);
				
				List <Oxid> lstOxid = oxidService.getOxidsFromPids(iContext, pids);
				// Only the first Oxid is used; an empty result list makes get(0) throw
				// IndexOutOfBoundsException.
				INavBusObject component = busProvider.createNavBusObject(iContext, lstOxid.get(0));
				String newName = null;
				String newDescription = null;
				// A null property map leaves both values null, so only the second map can then add
				// changes for this component.
				if (componentProperties != null)
				{
					// The title value (V_Name) is later written into the dictionary attribute
					// PLM_ExternalID, not into an attribute called V_Name.
					newName = componentProperties.get(sTitleAttrName);
					newDescription = componentProperties.get(sDescriptionAttrName);
				}
				// This null check runs only after the properties have been read. A component that
				// cannot be wrapped stops the whole update.
				if (component != null)
				{
					Map <IPLMDictionaryPublicAttributeItf, String> mapComponentPropertiesToSet = new HashMap <IPLMDictionaryPublicAttributeItf, String> ();
					// Records which dictionary attributes were filled from the title or
					// description. This lets an explicit entry with the same attribute name in the
					// second map drop the derived value.
					Map <String, IPLMDictionaryPublicAttributeItf> propertyNameToDicoAtt = new HashMap <String, IPLMDictionaryPublicAttributeItf> ();
					IPLMDictionaryPublicFactory dicoFact = new IPLMDictionaryPublicFactory();
					IPLMDictionaryPublicItf dicoProvider = dicoFact.getDictionary();
					// The dictionary class comes from the Oxid type of the component, so attribute
					// names are resolved against that type; the cast requires the navigation
					// object to implement IOxIdentifiable.
					IPLMDictionaryPublicClassItf classi = dicoProvider.getClass(iContext, ((IOxIdentifiable) component).getOxid().getType());
					// The PLM_ExternalID attribute is looked up even when there is no new title,
					// but it is only used if one is present.
					IPLMDictionaryPublicAttributeItf attr = classi.getAttribute(iContext, "PLM_ExternalID");
					if (newName != null)
					{
						mapComponentPropertiesToSet.put(attr, newName);
						propertyNameToDicoAtt.put("PLM_ExternalID", attr);
					}
					IPLMDictionaryPublicAttributeItf dicoAttrDescription = classi.getAttribute(iContext, "V_description");
					if (newDescription != null)
					{
						mapComponentPropertiesToSet.put(dicoAttrDescription, newDescription);
						propertyNameToDicoAtt.put("V_description", dicoAttrDescription);
					}
					// retrieve other properties
					Map<String, String> valuesToUpdate = iComponentsAttributesToBeUpdatedWithLinksEnd1Properties.get(componentPID);
					if (valuesToUpdate != null) {
						Iterator<Entry<String, String>> valuesToUpdateIt = valuesToUpdate.entrySet().iterator();
						while(valuesToUpdateIt.hasNext()) {
							Entry<String, String> entry = valuesToUpdateIt.next();
							String attribtueName = entry.getKey();
							IPLMDictionaryPublicAttributeItf dicoAttrToPut = null;
							// update property
							if (attribtueName.startsWith("Ext")) {
								int extLocation = attribtueName.indexOf('.');
								// An "Ext" key that has no '.' or no '/' resolves to no attribute
								// and is dropped without error.
								if (extLocation != -1) {
									String interfaceSymbolicType = attribtueName.substring(0, extLocation);
									String interfaceAttrSymbolicType = attribtueName.substring(extLocation+1);
									int startTypeLoc = interfaceSymbolicType.indexOf('/');
									if (startTypeLoc != -1) {
										String interfaceRealSymbolicType = interfaceSymbolicType.substring(startTypeLoc+1, interfaceSymbolicType.length()-1);
										dicoAttrToPut = dicoProvider.getInterface(iContext, interfaceRealSymbolicType).getAttribute(iContext, interfaceAttrSymbolicType);
									}
								}
							}
							else {
								// an explicit attribute value replaces the one derived from the title or description
								if (propertyNameToDicoAtt.containsKey(attribtueName)) {
									// For example, if V_Name=A gave PLM_ExternalID=A and the
									// second map holds PLM_ExternalID=B, then A is removed here
									// and B is put in its place below.
									mapComponentPropertiesToSet.remove(propertyNameToDicoAtt.get(attribtueName));
								}
								// Any other key is treated as an attribute name of the component's
								// own dictionary class.
								dicoAttrToPut = classi.getAttribute(iContext, attribtueName);
							}
							// If no dictionary attribute was resolved, the entry is skipped rather
							// than written.
							if (dicoAttrToPut != null)
								mapComponentPropertiesToSet.put(dicoAttrToPut, entry.getValue());
						}
					}					
					// A component whose maps produced no attribute is left out, so the bulk call
					// carries only real changes.
					if (!mapComponentPropertiesToSet.isEmpty()) {					
						mapToSend.put(component, mapComponentPropertiesToSet);
					}					
				}
				else {
					throw new Exception("Component to update not found");
				}
			}
			// The write is skipped when nothing was collected. Otherwise all components are
			// updated in one bulk call.
			if (!mapToSend.isEmpty()) {
				IAttributesAccess attrAccessService = BrowseServicesProvider.getAttributesAccessServices();
				attrAccessService.setNavBusPublicAttributes_bulk(iContext, mapToSend);
			}
		}
		catch (Exception e)
		{
			// The exception is rethrown as is, so callers see the original failure; the error list
			// is not filled.
			throw e;
		}
	}
	
	/**
	 * {inheritDoc}
	 */
	@Override
	public Map <String, Map <String, String>> reviseGenericComponents									(Context iContext,																							// PLM session context
																										 Set<String> iComponentsToRevise,																			// Component list to revise
																										 List<ENOXMDError> iErrors)																					// Generated error list
																										 throws Exception{
		// The set is copied into an array because the revise resource takes an array of
		// identifiers.
		String[] objArray = iComponentsToRevise.toArray(new String[] {});
		ReviseResource reviseResource = new ReviseResource();

		// The map returned by the revise resource is passed back to the caller unchanged; the
		// error list is not used.
		return reviseResource.revise(iContext, objArray);
	}
	
	/**
	 * {inheritDoc}
	 */
	@Override
	public void 				deleteXCADGenericComponents										(Context iContext,																							// PLM session context
																								 Set<String> iComponentsToDelete,																			// Component to delete
																								 List<ENOXMDError> iErrors)																					// Generated error list
																								 throws Exception{
		// delete component
		Iterator<String> oidIterator= iComponentsToDelete.iterator();
		// Objects are removed one at a time. An exception on one object ends the loop, and objects
		// already removed are not restored here.
		while (oidIterator.hasNext()){
			BusinessObject bo = new BusinessObject(oidIterator.next());
			bo.remove(iContext);
		}
	}
	
	/**
	 * {inheritDoc}
	 */
	@Override
	public void 		updateXCADGenericLinks														(Context iContext,																							// PLM session context
																									 String iSymbolicType,																						// Links symbolic type
																									 Map<String, Map<String, String>> iLinkToBeUpdatedWithEnd1Properties,										// Component out update attributes when end 1 is OUT
																									 Map<String, Map<String, String>> iLinkToBeUpdatedWithEnd2Properties,										// Component out update attributes when end 2 is OUT
																									 String iCallingProcess,																					// Calling process name
																									 List<ENOXMDError> iErrors)																					// Generated error list
																									 throws Exception{
		// Processes each connection PID that is a key of the first map. PLM_ExternalID is taken
		// from V_Name, or from PLM_ExternalID when V_Name is absent. Other keys of the first map
		// are ignored, while every entry of the second map is applied, and all changes are written
		// in one bulk call. The first map must not be null, but the second may be.
		try {
			// get Map<Oxid, Component Properties> and update all
			IOxidService oxidService = IdentificationServicesProvider.getOxidService();
			INavBusProvider busProvider = NavigationServicesProvider.getNavBusProvider();
			IAttributesAccess attrAccessService = BrowseServicesProvider.getAttributesAccessServices();
			Map <INavBusConnection, Map <IPLMDictionaryPublicAttributeItf, String>> mapToSend = new HashMap<INavBusConnection, Map <IPLMDictionaryPublicAttributeItf, String>> ();
			Iterator<Entry<String, Map<String, String>>> componentIt = iLinkToBeUpdatedWithEnd1Properties.entrySet().iterator();
			while(componentIt.hasNext()) {
				Entry<String, Map<String, String>> componentEntry = componentIt.next();
				String connectionID = componentEntry.getKey();
				Map<String, String> valuesToUpdate1 = componentEntry.getValue();
				Map<String, String> valuesToUpdate2 = null;
				// The second map may be null or may lack this connection; in both cases only the
				// PLM_ExternalID value from the first map is considered.
				if (iLinkToBeUpdatedWithEnd2Properties != null && iLinkToBeUpdatedWithEnd2Properties.containsKey(connectionID))
				{
					valuesToUpdate2 = iLinkToBeUpdatedWithEnd2Properties.get(connectionID);					
				}
				// get id to update
				List <String> pids = new ArrayList <String>();
				pids.add(connectionID);
				List <Oxid> lstOxid = oxidService.getOxidsFromPids(iContext, pids);
				// Only the first Oxid of the lookup is used to build the connection.
				INavBusConnection connection = busProvider.createNavBusConnection(iContext, lstOxid.get(0));
				String newId = null;
				String newExternalId = null;
				// The title is preferred: for {V_Name=A, PLM_ExternalID=B}, PLM_ExternalID is set
				// to A, and B is used only when V_Name is absent.
				if (null != valuesToUpdate1)
				{
					newId = valuesToUpdate1.get(sTitleAttrName);
					newExternalId = valuesToUpdate1.get(sNameAttrName);
				}
				if (connection != null)
				{
					Map <IPLMDictionaryPublicAttributeItf, String> mapComponentPropertiesToSet = new HashMap <IPLMDictionaryPublicAttributeItf, String> ();
					Map <String, IPLMDictionaryPublicAttributeItf> propertyNameToDicoAtt = new HashMap <String, IPLMDictionaryPublicAttributeItf> ();
					IPLMDictionaryPublicFactory dicoFact = new IPLMDictionaryPublicFactory();
					IPLMDictionaryPublicItf dicoProvider = dicoFact.getDictionary();
					// The connection's own Oxid type selects the dictionary class used to resolve
					// plain attribute names.
					IPLMDictionaryPublicClassItf classi = dicoProvider.getClass(iContext, ((IOxIdentifiable) connection).getOxid().getType());
					IPLMDictionaryPublicAttributeItf attrExternalId = classi.getAttribute(iContext, "PLM_ExternalID");
					if (newId != null)
					{
						mapComponentPropertiesToSet.put(attrExternalId, newId);
						propertyNameToDicoAtt.put("PLM_ExternalID", attrExternalId);
					}
					else if (newExternalId != null)
					{
						mapComponentPropertiesToSet.put(attrExternalId, newExternalId);
						propertyNameToDicoAtt.put("PLM_ExternalID", attrExternalId);						
					}
					if (valuesToUpdate2 != null) {
						Iterator<Entry<String, String>> valuesToUpdateIt2 = valuesToUpdate2.entrySet().iterator();
						while(valuesToUpdateIt2.hasNext()) {
							Entry<String, String> entry = valuesToUpdateIt2.next();
							String attribtueName = entry.getKey();
							IPLMDictionaryPublicAttributeItf dicoAttrToPut = null;
							// update property
							if (attribtueName.startsWith("Ext")) {
								int extLocation = attribtueName.indexOf('.');
								if (extLocation != -1) {
									String interfaceSymbolicType = attribtueName.substring(0, extLocation);
									String interfaceAttrSymbolicType = attribtueName.substring(extLocation+1);
									int startTypeLoc = interfaceSymbolicType.indexOf('/');
									if (startTypeLoc != -1) {
										String interfaceRealSymbolicType = interfaceSymbolicType.substring(startTypeLoc+1, interfaceSymbolicType.length()-1);
										dicoAttrToPut = dicoProvider.getInterface(iContext, interfaceRealSymbolicType).getAttribute(iContext, interfaceAttrSymbolicType);
									}
								}
							}
							else {
								// an explicit attribute value replaces the one derived from the title or name
								if (propertyNameToDicoAtt.containsKey(attribtueName)) {
									// An explicit PLM_ExternalID in the second map replaces the
									// value that was derived from the title or name.
									mapComponentPropertiesToSet.remove(propertyNameToDicoAtt.get(attribtueName));
								}
								dicoAttrToPut = classi.getAttribute(iContext, attribtueName);
							}
							if (dicoAttrToPut != null)
								mapComponentPropertiesToSet.put(dicoAttrToPut, entry.getValue());
						}
					}	
					// A connection with no resolved attributes is not sent.
					if (!mapComponentPropertiesToSet.isEmpty()) {
						mapToSend.put(connection, mapComponentPropertiesToSet);
					}
				}
				else {
					// A connection that cannot be built stops the update before the bulk write, so
					// no connection is changed.
					throw new Exception("Instance to update not found");
				}
			}
			if (!mapToSend.isEmpty()) {
				// All connection changes are applied in this one call.
				attrAccessService.setNavBusPublicAttributes_bulk(iContext, mapToSend);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * {inheritDoc}
	 */
	@Override
	public void 		deleteXCADGenericLinks														(Context iContext,																							// PLM session context
																									 Map<String, String> iLinksToDelete,																						// Links to delete
																									 String iCallingProcess,																					// Calling process name
																									 List<ENOXMDError> iErrors)																					// Generated error list
																									 throws Exception{
		// Only the keys of the map are read, as connection PIDs; the values are ignored.
		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		INavBusProvider busProvider = NavigationServicesProvider.getNavBusProvider();
		List <INavBusConnection> lstConnections = new ArrayList <INavBusConnection> ();
		Iterator<String> idIt = iLinksToDelete.keySet().iterator();
		while(idIt.hasNext()) {
			String connectionID = idIt.next();
			// get id to update
			List <String> pids = new ArrayList <String>();
			pids.add(connectionID);
			
			List <Oxid> lstOxid = oxidService.getOxidsFromPids(iContext, pids);
			INavBusConnection connection = busProvider.createNavBusConnection(iContext, lstOxid.get(0));
			// Connections are collected first, so all of them are deleted in a single call.
			lstConnections.add(connection);
		}
		// The third argument is passed as null.
		AuthoringServicesProvider.getConnectionAuthoringServices().delete(iContext, lstConnections, null);
	}

	/**
	 * {inheritDoc}
	 */
	@Override
	public Map<String, String> 		replaceXCADGenericLinks										(Context iContext,																							// PLM session context
																								 Map<String, String> iLinksToReplaceIDs,																	// Input links identifier to reroute
																								 Map<String, String> iComponentsIDsToReroute,																// Input components identifier to reroute
																								 Map<String, Map<String, String>> iLinksProperetiesToBeUpdatedPart1,										// Links properties to update when end 1 is IN
																								 Map<String, Map<String, String>> iLinksProperetiesToBeUpdatedPart2,										// Links properties to update when end 2 is IN
																								 String iCallingProcess,																					// Calling process name
																								 List<ENOXMDError> iErrors)																					// Generated error list
	throws Exception{
		// Maps each original link identifier to the physical id of the connection returned by
		// replace. Links for which replace returns null get no entry.
		Map<String, String> mapResult = new HashMap<String, String>();
		// For each link, the map value is the replacement connection PID, and
		// iComponentsIDsToReroute, keyed by the original link ID, gives the component. The
		// attribute table is built with the same title, name and "Ext" rules as
		// updateXCADGenericLinks. Each link is replaced on its own, so links handled before a
		// failure stay replaced.
		try {
			// get Map<Oxid, Component Properties> and update all
			IOxidService oxidService = IdentificationServicesProvider.getOxidService();
			INavBusProvider busProvider = NavigationServicesProvider.getNavBusProvider();
			Iterator<Entry<String, String>> componentIt = iLinksToReplaceIDs.entrySet().iterator();
			while(componentIt.hasNext()) {
				Entry<String, String> componentEntry = componentIt.next();
				String connectionID = componentEntry.getKey();
				// A Hashtable rejects null keys and values, so every resolved attribute and every
				// value put into it must be non-null, or put throws NullPointerException.
				Hashtable<IPLMDictionaryPublicAttributeItf, String> valuesToUpdate = new Hashtable <IPLMDictionaryPublicAttributeItf, String>();
				// This map is read without a null check, so it must be present; the second map may
				// be null.
				Map<String, String> valuesToUpdate1 = iLinksProperetiesToBeUpdatedPart1.get(connectionID);
				Map<String, String> valuesToUpdate2 = null;
				if (iLinksProperetiesToBeUpdatedPart2 != null && iLinksProperetiesToBeUpdatedPart2.containsKey(connectionID))
				{
					valuesToUpdate2 = iLinksProperetiesToBeUpdatedPart2.get(connectionID);					
				}
				// get id to update
				String replacementID = componentEntry.getValue();
				// The component is looked up by the original link ID, not by the replacement ID.
				String componentReplacementID = iComponentsIDsToReroute.get(connectionID);
				List <String> pids = new ArrayList <String>();
				pids.add(replacementID);
				List <Oxid> lstOxid = oxidService.getOxidsFromPids(iContext, pids);
				INavBusConnection newConnection = busProvider.createNavBusConnection(iContext, lstOxid.get(0));
				
				List <String> pidsConnection = new ArrayList <String>();
				pidsConnection.add(componentReplacementID);
				List <Oxid> lstOxidCon = oxidService.getOxidsFromPids(iContext, pidsConnection);				
				// This navigation object is built from the component PID and passed to replace as
				// its first argument.
				INavBusObject OidConnection = busProvider.createNavBusObject(iContext, lstOxidCon.get(0));
				String newId = null;
				String newExternalId = null;
				if (null != valuesToUpdate1)
				{
					newId = valuesToUpdate1.get(sTitleAttrName);
					newExternalId = valuesToUpdate1.get(sNameAttrName);
				}
				if (newConnection != null)
				{
					Map <String, IPLMDictionaryPublicAttributeItf> propertyNameToDicoAtt = new HashMap <String, IPLMDictionaryPublicAttributeItf> ();
					IPLMDictionaryPublicFactory dicoFact = new IPLMDictionaryPublicFactory();
					IPLMDictionaryPublicItf dicoProvider = dicoFact.getDictionary();
					// Attribute names are resolved against the class of the replacement
					// connection.
					IPLMDictionaryPublicClassItf classi = dicoProvider.getClass(iContext, ((IOxIdentifiable) newConnection).getOxid().getType());
					IPLMDictionaryPublicAttributeItf attrExternalId = classi.getAttribute(iContext, "PLM_ExternalID");
					if (newId != null)
					{
						valuesToUpdate.put(attrExternalId, newId);
						propertyNameToDicoAtt.put("PLM_ExternalID", attrExternalId);
					}
					else if (newExternalId != null)
					{
						valuesToUpdate.put(attrExternalId, newExternalId);
						propertyNameToDicoAtt.put("PLM_ExternalID", attrExternalId);						
					}
					if (valuesToUpdate2 != null) {
						Iterator<Entry<String, String>> valuesToUpdateIt2 = valuesToUpdate2.entrySet().iterator();
						while(valuesToUpdateIt2.hasNext()) {
							Entry<String, String> entry = valuesToUpdateIt2.next();
							String attribtueName = entry.getKey();
							IPLMDictionaryPublicAttributeItf dicoAttrToPut = null;
							// update property
							if (attribtueName.startsWith("Ext")) {
								int extLocation = attribtueName.indexOf('.');
								if (extLocation != -1) {
									String interfaceSymbolicType = attribtueName.substring(0, extLocation);
									String interfaceAttrSymbolicType = attribtueName.substring(extLocation+1);
									int startTypeLoc = interfaceSymbolicType.indexOf('/');
									if (startTypeLoc != -1) {
										String interfaceRealSymbolicType = interfaceSymbolicType.substring(startTypeLoc+1, interfaceSymbolicType.length()-1);
										dicoAttrToPut = dicoProvider.getInterface(iContext, interfaceRealSymbolicType).getAttribute(iContext, interfaceAttrSymbolicType);
									}
								}
							}
							else {
								// an explicit attribute value replaces the one derived from the title or name
								if (propertyNameToDicoAtt.containsKey(attribtueName)) {
									// An explicit PLM_ExternalID entry overrides the value taken
									// from the title or name.
									valuesToUpdate.remove(propertyNameToDicoAtt.get(attribtueName));
								}
								dicoAttrToPut = classi.getAttribute(iContext, attribtueName);
							}
							if (dicoAttrToPut != null)											
								valuesToUpdate.put(dicoAttrToPut, entry.getValue());
						}
					}
					
					// Passes the component, the replacement connection and the attribute table;
					// the other arguments are null.
					INavBusConnection navBusConnection = AuthoringServicesProvider.getConnectionAuthoringServices().replace(iContext, OidConnection, null, newConnection, valuesToUpdate, null, null);
					if (null != navBusConnection)
					{
						// The result is keyed by the original link ID and holds the physical id of
						// the connection returned by replace.
						mapResult.put(connectionID, ((IOxIdentifiable) navBusConnection).getOxid().getPhysicalid());
					}
				}
				else {
					throw new Exception("Instance to update not found");
				}

			}
		}
		catch (Exception e)
		{
			throw e;
		}

		// If any step throws, nothing is returned, so results already gathered for earlier links
		// are not passed back.
		return (mapResult);
	}

	/**
	 * {inheritDoc}
	 */
	@Override
	public Map<String, String> 	operateOnXCADGenericLinksFromPointingComponent									(Context iContext,																						// PLM session context
																												 Map<String, Set<String>> iRevisedComponentsPairs,													// Pair of Component to revise with:
																																																				//	key = revised component PID
																																																				//	value = sub components PID: er_Pr_CM/freezo, re_cp_ACTUAL_PART/namena, er_Pr_CM/cme_4
																												 Map<String, String> iLinksToCreate,																// Links to create, with:
																																																				//	key = fictive ID
																																																				//	value = interface type, like "er_Pr_CM"
																												 Map<String, String> iLinksToDelete,																// Links to delete, with:
																																																				//	key = PID, like 5250.41893.17241.17978
																																																				//	value = interface type, like "er_Pr_CM"
																												 Map<String, String> iLinksToKeep,																	// Links to keep/re-establish and base of computation for linked component revision
																																																				//	key = PID, like 5250.41893.17241.17978
																																																				//	value = interface type, like "er_Pr_CM"
																												 Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithProperties,					// New values for properties of the revised component, with:
																																																				//	key = LookUp key from iRevisedLinksIdentifierPairs
																																																				//	value = Map of Component properties to update, like V_Name=123AZE=new, V_description=aze
																												 Map<String, Map<String, String>> iComponentsAttributesToBeUpdatedWithLinksEnd2Properties,			// New values for properties of the revised component, with:
																																																				//	key = LookUp key from iRevisedLinksIdentifierPairs
																																																				//	value = Map of Component properties to update, like V_Name=123AZE=new, V_description=aze
																												 String iCallingProcess,																			// Calling process name
																												 List<ENOXMDError> iErrors)																						// Errors
																												 throws Exception{
		// Every call fails here; no links are created, deleted or kept.
		throw new Exception("Default implementation not allowed.");
	}
}
