/*
 * Holds the registry of CAD integrations and their GCO type, name and revision. It reads them once
 * at construction, either from a local JSON file when the UPSGCOLCO_In_ODT environment variable is
 * true, or from the IEFUPSConfig page object through MQL. Both sources feed fetchData, which fills
 * mAllIntegrationsData keyed by integration name, and every lookup method reads only that map.
 * registerIntegration changes one entry and then rewrites the whole page content from the map
 * through getJSON and getIntegrationList. isPageObjectExists gates isUPSSpecificIntegration, and
 * isLoadFailed blocks writes after a failed load.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXConfigurator;
import com.lanvebex.xcadparam.itf.ENOIEFGCOServiceItf;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENOPSUConfigurator implements IENOXConfigurator, ENOIEFGCOServiceItf{
	
	/**
	 * Name of the page object that holds the configuration; the keys below are the JSON member
	 * names used both when reading it and when writing it back.
	 */
	public static final String PAGEOBJECT_NAME					= "IEFUPSConfig";
	public static final String PAGEOBJECT_INTEGRATIONLIST		= "integrationlist";
	public static final String PAGEOBJECT_INTEGRATION_NAME		= "name";
	public static final String PAGEOBJECT_INTEGRATION_GCONAME	= "gconame";
	public static final String PAGEOBJECT_INTEGRATION_CADORIGIN	= "cadorigin";
	public static final String PAGEOBJECT_INTEGRATION_LRDDISABLE= "lrddisable";
	public static final String PAGEOBJECT_INTEGRATION_GCOTYPE	= "gcotype";
	public static final String PAGEOBJECT_INTEGRATION_GCOREVISION	= "gcorevision";
	public static final String PAGEOBJECT_INTEGRATION_SHOW_IN_PARAMETERIZATION	= "showInParameterization";

	/**
	 * Top-level key written by getJSON; fetchData never reads it back.
	 */
	private static final String VERSION			= "version";

	/**
	 * Filled from environment variables in the constructor; System.getenv gives null for an unset
	 * variable, which replaces the empty default.
	 */
	public String sADL_ODT_SLASH	="";
	public String ADL_ODT_TMP		="";
	public String ADL_ODT_IN		="";

	/**
	 * Becomes true after the local file is parsed, or when the MQL page listing returns exactly
	 * the page name; only isUPSSpecificIntegration reads it.
	 */
	private boolean isPageObjectExists	= false;
	private boolean isLoadFailed		= false;
	/**
	 * Keyed by integration name; as a HashMap it gives the scans below and the written JSON no
	 * fixed order.
	 */
	Map<String,ENOIEFPageObjectData> mAllIntegrationsData = new HashMap<String, ENOIEFPageObjectData>();

	/**
	 * Every load failure is caught and printed, so the object can still be built with an empty or
	 * partly filled map. Entries are added one at a time, so entries read before a failing one
	 * stay in the map. Such an object refuses registerIntegration, which would write that map back.
	 */
	public ENOPSUConfigurator(Object context) {
		try {
			String isODT = System.getenv("UPSGCOLCO_In_ODT");
			ADL_ODT_IN=System.getenv("ADL_ODT_IN");
			ADL_ODT_TMP=System.getenv("ADL_ODT_TMP");
			sADL_ODT_SLASH=System.getenv("ADL_ODT_SLASH");

			// Boolean.parseBoolean is true only for the text true, in any case, so an unset or any
			// other value selects the page object.
			if(Boolean.parseBoolean(isODT)) 
			{
				loadConfiguratorForODT();
			}
			else {
				loadConfiguratorFromPage((Context)context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isLoadFailed = true;
		}
	}
	
	/**
	 * Read PageObject from local file to identify PageObject existence & JSON data
	 * @throws IOException
	 * @throws MatrixException
	 */
	private void loadConfiguratorForODT() throws IOException, MatrixException {
		// With ADL_ODT_IN set to /in and ADL_ODT_SLASH set to /, this reads
		// /in/ENOIEFDataCreation/Common/IntegrationConfiguration.JSON.
		String sFilePath=ADL_ODT_IN + sADL_ODT_SLASH + "ENOIEFDataCreation" + sADL_ODT_SLASH + "Common" + sADL_ODT_SLASH + "IntegrationConfiguration.JSON";
		String sJsonObject =new String (Files.readAllBytes(Paths.get(sFilePath)));
		try (JsonReader jsonReader = Json.createReader(new ByteArrayInputStream(sJsonObject.getBytes()))) 
		{
			fetchData(jsonReader.readObject());
		}
	    // Reached only if reading and parsing succeeded; a missing file throws out to the
	    // constructor and leaves this false.
	    isPageObjectExists=true;
	}

	/**
	 * Read PageObject to identify PageObject existence & JSON data
	 * @param context Context
	 * @throws MatrixException Matrix Exception
	 */
	private void loadConfiguratorFromPage(Context context) throws MatrixException {
		String QUERY_COMMAND = "list page $1";
		String QUERY_COMMAND_SELECT = "print page $1 select content dump";
		
		String sListPage =MqlUtil.mqlCommand(context, QUERY_COMMAND, PAGEOBJECT_NAME);
		// The listing must equal the name exactly; any other result, including an empty one,
		// treats the page as absent and leaves the map empty.
		isPageObjectExists=PAGEOBJECT_NAME.equals(sListPage);
		
		if(isPageObjectExists) 
		{
			String sJsonObject=MqlUtil.mqlCommand(context, QUERY_COMMAND_SELECT, PAGEOBJECT_NAME);
			fetchData(Json.createReader(new ByteArrayInputStream(sJsonObject.getBytes(StandardCharsets.UTF_8))).readObject());
		}
	}
	
	/**
	 * Fetch details of each integration from PageObject JSON 
	 * @param iefJsonObj JSON object
	 * @throws MatrixException
	 */
	 private void fetchData(JsonObject iefJsonObj) throws MatrixException{
			// getJsonArray returns null when integrationlist is missing, so the size call throws,
			// and getString throws when a required key is missing or not a string; either ends the
			// load in the constructor's catch.
			JsonArray jsonIntegrationEntryList = iefJsonObj.getJsonArray(PAGEOBJECT_INTEGRATIONLIST);
			for (int indx = 0; indx < jsonIntegrationEntryList.size(); indx++) 
			{
				JsonObject integrationEntry = jsonIntegrationEntryList.getJsonObject(indx);
				String sName			= integrationEntry.getString(PAGEOBJECT_INTEGRATION_NAME);
				String sCadOrigin		= integrationEntry.getString(PAGEOBJECT_INTEGRATION_CADORIGIN);
				String sGCOType			= integrationEntry.getString(PAGEOBJECT_INTEGRATION_GCOTYPE);
				String sGCOName			= integrationEntry.getString(PAGEOBJECT_INTEGRATION_GCONAME);
				String sGCORevision		= integrationEntry.getString(PAGEOBJECT_INTEGRATION_GCOREVISION);
				// lrddisable is optional and defaults to false, while showInParameterization below
				// defaults to true.
				String isLRDDisable		= "false";
				if(integrationEntry.containsKey(PAGEOBJECT_INTEGRATION_LRDDISABLE))
					isLRDDisable 	= integrationEntry.getString(PAGEOBJECT_INTEGRATION_LRDDISABLE);
				
				String isShowInParameterization		= "true";
				if(integrationEntry.containsKey(PAGEOBJECT_INTEGRATION_SHOW_IN_PARAMETERIZATION))
					isShowInParameterization 	= integrationEntry.getString(PAGEOBJECT_INTEGRATION_SHOW_IN_PARAMETERIZATION);
				
				// A name that appears twice keeps the later entry.
				mAllIntegrationsData.put(sName,ENOIEFPageObjectData.getObject(sName,sCadOrigin, sGCOType,sGCOName,sGCORevision,isLRDDisable,isShowInParameterization));
			}
			        	
		}
	 
	public  boolean isUPSSpecificIntegration(String integrationType) {
		boolean blRetValue = false;
		// A null or empty name, or a missing page, gives false without looking in the map.
		if(isPageObjectExists && integrationType != null && !integrationType.isEmpty()) {
			if ( isGCORegistered(integrationType)) {
				blRetValue=true;
	        }
		}
		return blRetValue;
	}
	
	private  boolean isGCORegistered(String integrationType) {
		boolean blRetValue = false;
	    if (mAllIntegrationsData.containsKey(integrationType)) {
	        ENOIEFPageObjectData integrationData = mAllIntegrationsData.get(integrationType);
	        String sGcoName = integrationData.getsGCOName();
	        String sGcoType = integrationData.getsGCOType();
	        String sGcoRevision = integrationData.getsGCORevision();
	        // Registered means all three GCO values are present and none is empty or the text null
	        // in any case; for example, a revision of "NULL" makes the result false.
	        if (! ("".equals(sGcoType) || "".equals(sGcoName) || "".equals(sGcoRevision)) 
	        	&& !("null".equalsIgnoreCase(sGcoType) || "null".equalsIgnoreCase(sGcoName)||"null".equalsIgnoreCase(sGcoRevision)))
	        {
	        	blRetValue = true;
	        }
	    }
	    return blRetValue;
	}

	
	@Override
	public Map<String, String> getGCOTNRForIntegration(String inputIntegration) {
		// Returns an empty map for a null, empty or unknown name; otherwise it returns the three
		// gco keys with the stored values as they are, without the empty or null-text check.
		Map<String,String> mGcoTNR = new HashMap<String,String>();
		if(inputIntegration != null && !inputIntegration.isEmpty() && mAllIntegrationsData.get(inputIntegration) != null) {
			ENOIEFPageObjectData iefIntegrationData = mAllIntegrationsData.get(inputIntegration);
			mGcoTNR.put(PAGEOBJECT_INTEGRATION_GCOTYPE, iefIntegrationData.getsGCOType());
			mGcoTNR.put(PAGEOBJECT_INTEGRATION_GCONAME, iefIntegrationData.getsGCOName());
			mGcoTNR.put(PAGEOBJECT_INTEGRATION_GCOREVISION, iefIntegrationData.getsGCORevision());
		}
		return mGcoTNR;
	}
	
	
	public List<String> getLRDDisableIntegrationsList(){
		List<String> integrationDisableList = new ArrayList<>();
		for(String sIntegrationName : mAllIntegrationsData.keySet())
		{
			// The flag comes from the stored entry, which was filled from lrddisable at load or at
			// registration.
			if(mAllIntegrationsData.get(sIntegrationName).getIslrdDisable())
				integrationDisableList.add(sIntegrationName);
		}
		
		return integrationDisableList;
	}
	 
	public String getIntegrationFromGCOName(String sGCOName) {
		String sIntegrationNameFromGCO = "";
		// There is no early exit, so when several integrations share the GCO name the last one in
		// map order is returned; no match gives an empty string.
		for (String key : mAllIntegrationsData.keySet()) {
			ENOIEFPageObjectData value = mAllIntegrationsData.get(key);
			if(null != value.getsGCOName() && value.getsGCOName().equals(sGCOName))
				sIntegrationNameFromGCO = key;		
		}
		return sIntegrationNameFromGCO;
	}

	/**
	 * @param integrationType integration name
	 */
	@Override
	public String getGCONameFromIntegrationName(String integrationType) {
		String gcoName = "";
        ENOIEFPageObjectData integrationData = mAllIntegrationsData.get(integrationType);
        // An unknown name, or a GCO name that is null, empty or the text null, gives an empty
        // string.
        if (null != integrationData && null != integrationData.getsGCOName() && !integrationData.getsGCOName().isEmpty() && !"null".equalsIgnoreCase(integrationData.getsGCOName()))
        	gcoName = integrationData.getsGCOName();
        
		return gcoName;
	}
	
	@Override
	public List<String> getAllUPSSupportedIntegrations(){
		List<String> integrationsList = new ArrayList<String>();
		
		for(String sIntegrationName : mAllIntegrationsData.keySet())
		{
			ENOIEFPageObjectData integrationData= mAllIntegrationsData.get(sIntegrationName);
			 // Only the GCO name is checked here, whereas isGCORegistered also requires type and
			 // revision.
			 if (null != integrationData.getsGCOName() && !integrationData.getsGCOName().isEmpty() && !"null".equalsIgnoreCase(integrationData.getsGCOName()))
				 integrationsList.add(sIntegrationName);
		}
		return integrationsList;
	}
	
	
	/**
	 * Service to register integration & related GCO in configuration.
	 * @param context	Context 
	 * @param integrationName	Integration name (like PTCCREO2.2020xPatchxM0xKernel)
	 * @param sGCOType	Type of GCO (like CATIA GCO)(optional)
	 * @param sGCOName	Name of GCO (like CATIA GCO Name)(optional)
	 * @param sGCORevision	Revision of GCO (like CATIA GCO Revision)(optional)
	 * @param sCadOrigin CAD name (like CATIAV5)
	 * @param isLRDDisable Flag to disable lrd for integration (default false)(optional)
	 * @param isShowInParameterization Flag to show integration in parameterization (default true)(optional)
	 * @throws Exception
	 */
	public void registerIntegration(Object context, String integrationName, 
									String sGCOType, String sGCOName, String sGCORevision,
									String sCadOrigin, String isLRDDisable,String isShowInParameterization
									)throws Exception
	{
			if(isLoadFailed)
				throw new Exception("Integration configuration could not be read, registration would overwrite it");
			Context oContext = (Context) context;
			ENOIEFPageObjectData iefPageData = null;
			// Null or empty flags take the same defaults that fetchData applies.
			if(null == isLRDDisable || "".equals(isLRDDisable)) isLRDDisable = "false";
			if(null == isShowInParameterization || "".equals(isShowInParameterization)) isShowInParameterization = "true";
			// An existing entry is updated in place, so the put below only matters for a new name.
			if(mAllIntegrationsData.containsKey(integrationName)) 
			{
				iefPageData = mAllIntegrationsData.get(integrationName);
				iefPageData.updatePage(sCadOrigin, sGCOType, sGCOName, sGCORevision,isLRDDisable,isShowInParameterization);
			}
			else 
				iefPageData = ENOIEFPageObjectData.getObject(integrationName,sCadOrigin, sGCOType, sGCOName, sGCORevision,isLRDDisable,isShowInParameterization);
			
			// The map changes before the page write, so if the MQL modify throws, this object
			// keeps the new values while the page keeps the old ones.
			mAllIntegrationsData.put(integrationName, iefPageData);	
			
			// The whole map is serialized, not only this entry, so every integration held here is
			// written into the page again.
			JsonObject json = getJSON();
			String QUERY_COMMAND_MODIFY = "modify page $1 content $2";
			MqlUtil.mqlCommand(oContext, QUERY_COMMAND_MODIFY, PAGEOBJECT_NAME, json.toString());
	}

	/**
	 * Get JSON payload of all added integrations
	 * @return
	 * @throws MatrixException
	 */
	private JsonObject getJSON() throws MatrixException {
		JsonObjectBuilder builder			= Json.createObjectBuilder();
		JsonArray integrationList 			= getIntegrationList();

		// The version is always written as 1.0, whatever the page held before.
		String version							="1.0";
		builder.add(VERSION, version);
		
		builder.add(PAGEOBJECT_INTEGRATIONLIST,integrationList);		
		
		return builder.build();
	}
	
	
	/**
	 * Prepare List of each integration. Each entry's value would be stored in JSON format.
	 * @return
	 * @throws MatrixException
	 */
	private JsonArray getIntegrationList() throws MatrixException 
	{
		JsonArrayBuilder builder = Json.createArrayBuilder();

		// Array order follows HashMap iteration, so it can differ from the order in which the
		// entries were read.
		for(String sKey : mAllIntegrationsData.keySet()) 
		{
			ENOIEFPageObjectData iefPageData = mAllIntegrationsData.get(sKey);
			JsonObject objJsonData= iefPageData.getJSON();
			
			builder.add(objJsonData);
		}
		return builder.build();
	}
	
	@Override
	public String getCadOriginFor(String integrationType) {
		ENOIEFPageObjectData integrationData = mAllIntegrationsData.get(integrationType);
		// An unknown or null name gives an empty string instead of null.
		return integrationData == null ? "" : integrationData.getsCadOrigin();
	}

	@Override
	/**
	 * @param cadOrgin CAD origin name
	 * @return Integration Name
	 */
	public String getIntegrationNameFromCadOrigin(String cadOrgin) {
		String sIntegrationNameFromCadOrigin = "";
		// Stops at the first integration whose CAD origin matches; when several match, map order
		// decides which comes first. No match gives an empty string.
		for (String key : mAllIntegrationsData.keySet()) {
			ENOIEFPageObjectData value = mAllIntegrationsData.get(key);
			if(null != value.getsCadOrigin() && value.getsCadOrigin().equals(cadOrgin))
			{
				sIntegrationNameFromCadOrigin = key;
				break;
			}
		}
		return sIntegrationNameFromCadOrigin;
	}
	
}
