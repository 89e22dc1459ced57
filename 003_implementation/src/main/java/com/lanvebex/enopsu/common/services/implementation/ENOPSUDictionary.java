/*
 * Holds static lookup tables that translate ENOXDeclarations attribute keys into PSU attribute
 * names, one per object kind: references, instances, dependency links, pointed objects, filters
 * and their XCAD variants. It also holds sets of PSU attribute names to request from I3DX for each
 * kind. Every table is built once during class initialization by a private factory that returns a
 * new mutable collection, and richer tables are made by calling a base factory and adding entries
 * to its fresh result. A computed-attribute list backs isComputed, which getENOXComputedProperty
 * checks before mapping a name to a new property object, and getCADOrigin translates a CAD tool
 * key through its own map.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is an helper for identifying and initiating computed attributes.
 */
public class ENOPSUDictionary {
  /**
   * Builds the base key-to-name map that the reference and instance maps share: each key is an
   * ENOX-side attribute key and each value is the PSU attribute name it reads. Every call returns
   * a new HashMap, so initPSUAttrNames and initPSUAttrNamesInst can each add their own entries
   * without affecting the other.
   */
  private static Map<String, String> initCommonPSUAttrNames() {
		final Map<String, String> mAttrNames = new HashMap<>();
		mAttrNames.put(ENOXDeclarations.sDescription, ENOPSUDeclarations.V_DESCRIPTION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sModified, ENOPSUDeclarations.MODIFIED_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sOriginated, ENOPSUDeclarations.ORIGINATED_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sOwner, ENOPSUDeclarations.OWNER_ATTR_NAME);
		// sTitle maps to V_NAME_ATTR_NAME here, but both filter maps send sTitle to
		// TITLE_ATTR_NAME, so the same key gives a different PSU name depending on which map is
		// consulted.
		mAttrNames.put(ENOXDeclarations.sTitle, ENOPSUDeclarations.V_NAME_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sLocked, ENOPSUDeclarations.RESERVED_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sLocker, ENOPSUDeclarations.RESERVED_BY_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sProject, ENOPSUDeclarations.PROJECT_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sOrganization, ENOPSUDeclarations.ORGANIZATION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sRealType, ENOPSUDeclarations.TYPE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sName, ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sSymbolicType, ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sGlobalType, ENOPSUDeclarations.GLOBAL_TYPE_ATTR_NAME);		
		return mAttrNames;
	}
  
    /**
     * Filled once when the class is initialized. The factory builds its own map and reads no other
     * static field, so the textual order of these field declarations does not change their
     * content.
     */
    public static final Map<String, String> PSU_ATTR_NAMES = initPSUAttrNames();

	/**
	 * Extends a fresh common map with reference-side entries. HashMap.put replaces the value of a
	 * repeated key, so if a key already set by the common map were put again here, the value given
	 * here would win.
	 */
	private static Map<String, String> initPSUAttrNames() {
		Map<String, String> mAttrNames = initCommonPSUAttrNames();
		mAttrNames.put(ENOXDeclarations.sRevision, ENOPSUDeclarations.REVISION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sPolicy, ENOPSUDeclarations.POLICY_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sIsTerminal, ENOPSUDeclarations.IS_TERMINAL_ATTR_NAME);
		// sUsage here and sKind further down both map to USAGE_ATTR_NAME, so the map is
		// many-to-one and cannot be inverted to find a single ENOX key for a PSU name.
		mAttrNames.put(ENOXDeclarations.sUsage, ENOPSUDeclarations.USAGE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCGR, ENOPSUDeclarations.CGR_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCADOrigin, ENOPSUDeclarations.CADORIGIN_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCADFileOrigin, ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sIcon,ENOPSUDeclarations.TYPE_ICON_URL_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sIndividualStamp, ENOPSUDeclarations.INDIVIDUALSTAMP_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sBranchId,ENOPSUDeclarations.BRANCHID_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sVersionComment, ENOPSUDeclarations.V_VERSION_COMMENT_ATTR_NAME);
		// This key is a literal string, not an ENOXDeclarations constant, so a caller must pass
		// exactly this text, prefix and dot included, to find the world-orientation name.
		mAttrNames.put("ds6wg:XCADOrientationExt.V_WorldOrientation", ENOPSUDeclarations.V_WORLD_ORIENTATION_ATTR_NAME);		
		mAttrNames.put(ENOXDeclarations.sXCADFileVersion, ENOPSUDeclarations.CAD_FILE_VERSION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sXCADVersion, ENOPSUDeclarations.CAD_VERSION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sPartNumber, ENOPSUDeclarations.V_PARTNUMBER);
		// sIdentifier maps to NAME_ATTR_NAME, while sName in the common map maps to
		// PLM_EXTERNAL_ID_ATTR_NAME, so the two identifying keys read different PSU attributes.
		mAttrNames.put(ENOXDeclarations.sIdentifier, ENOPSUDeclarations.NAME_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCADObjectType,ENOPSUDeclarations.CAD_OBJECT_TYPE);
		mAttrNames.put(ENOXDeclarations.sIsLastVersion,ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sIsLastRevision,ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME);
		// The three literal keys below map to CAD_FILENAME, CAD_FILETYPE and CAD_SYNCHRO_STATUS.
		// initPSUSpecificModelRepAttrNamesAskedWithI3Dx requests these same names for model
		// representations.
		mAttrNames.put("Model Filename",ENOPSUDeclarations.CAD_FILENAME);
		mAttrNames.put("Model Filetype",ENOPSUDeclarations.CAD_FILETYPE);
		mAttrNames.put("Model Synchro Status",ENOPSUDeclarations.CAD_SYNCHRO_STATUS);
		mAttrNames.put(ENOXDeclarations.sModelName,ENOPSUDeclarations.MODEL_NAME);
		mAttrNames.put(ENOXDeclarations.sItemName,ENOPSUDeclarations.ITEM_NAME);
		mAttrNames.put(ENOXDeclarations.sItemInternalId,ENOPSUDeclarations.ITEM_INTERNAL_ID);
		mAttrNames.put(ENOXDeclarations.sThumbnail_2D,ENOPSUDeclarations.TYPE_THUMBNAIL_2D_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sStatus,ENOPSUDeclarations.MATURITY_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCADMaster,ENOPSUDeclarations.CADMASTER_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sInfoFromXCADOperations,ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sXCADFileName,ENOPSUDeclarations.PROJECTION_FILENAME_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sExtensions,ENOPSUDeclarations.INTERFACE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sBoundingBox,ENOPSUDeclarations.BOUNDINGBOX_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sDeclaredWeight,ENOPSUDeclarations.DECLAREDWEIGHT_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sMaterialQty,ENOPSUDeclarations.MATERIAL_QTY);	
		mAttrNames.put(ENOXDeclarations.sKind,ENOPSUDeclarations.USAGE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sLastModifiedBy,ENOPSUDeclarations.LAST_MODIFIED_BY_ATTR);
		mAttrNames.put(ENOXDeclarations.sCADExtensionFor3DExpAttributes,ENOPSUDeclarations.CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME);
		mAttrNames.put("ClassificationAttributes",ENOPSUDeclarations.CLASSIFICATION_ATTR_NAME);
		// The four ePlan project keys map to the EPLANPROJECT_* names that
		// initPSUSpecificEPlanProjectRepAttrNamesAskedWithI3Dx adds to the ePlan project request
		// set.
		mAttrNames.put(ENOXDeclarations.sXCADePlanProjectCommission, ENOPSUDeclarations.EPLANPROJECT_COMMISSION);
		mAttrNames.put(ENOXDeclarations.sXCADePlanProjectCreator, ENOPSUDeclarations.EPLANPROJECT_CREATOR);
		mAttrNames.put(ENOXDeclarations.sXCADePlanProjectCustomerName, ENOPSUDeclarations.EPLANPROJECT_CUSTOMERNAME);
		mAttrNames.put(ENOXDeclarations.sXCADePlanProjectDrawingNumber, ENOPSUDeclarations.EPLANPROJECT_DRAWINGNUMBER);
		mAttrNames.put(ENOXDeclarations.sXCADTemplateCadInfo, ENOPSUDeclarations.TEMPLATE_CADINFO);
		mAttrNames.put(ENOXDeclarations.sXCADTemplatePersistencyType, ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE);
		mAttrNames.put(ENOXDeclarations.sXCADElectricalProjectContractNumber, ENOPSUDeclarations.ELECTRICALPROJECT_CONTRACTNUMBER);
		mAttrNames.put(ENOXDeclarations.sXCADElectricalProjectCustomerName, ENOPSUDeclarations.ELECTRICALPROJECT_CUSTOMERNAME);
		mAttrNames.put(ENOXDeclarations.sXCADElectricalProjectDesignOfficeName, ENOPSUDeclarations.ELECTRICALPROJECT_DESIGNOFFICENAME);
		mAttrNames.put(ENOXDeclarations.sXCADSymbolMeasurement, ENOPSUDeclarations.SYMBOL_MEASUREMENT);
		mAttrNames.put(ENOXDeclarations.sManufacturable,ENOPSUDeclarations.V_ISMANUFACTURABLE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sScale,ENOPSUDeclarations.V_SCALE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCreatedBy,ENOPSUDeclarations.CREATED_BY);
		mAttrNames.put(ENOXDeclarations.sReleasedBy,ENOPSUDeclarations.RELEASED_BY);
		mAttrNames.put(ENOXDeclarations.sReleasedAt,ENOPSUDeclarations.RELEASED_AT);
		mAttrNames.put(ENOXDeclarations.sEAAttributes,ENOPSUDeclarations.EA_ATTRIBUTES);
		mAttrNames.put(ENOXDeclarations.sQuantityMass,ENOPSUDeclarations.V_CONTQUANTITY_MASS);
		mAttrNames.put(ENOXDeclarations.sQuantityVolume,ENOPSUDeclarations.V_CONTQUANTITY_VOLUME);
		mAttrNames.put(ENOXDeclarations.sExcProtectionExists,ENOPSUDeclarations.PROCESS_ACCESS_CLASSIFICATION);
		mAttrNames.put(ENOXDeclarations.sWeight,ENOPSUDeclarations.V_WCG_Mass);
		mAttrNames.put(ENOXDeclarations.sWCGCOGx,ENOPSUDeclarations.V_WCG_COGx);
		mAttrNames.put(ENOXDeclarations.sWCGCOGy,ENOPSUDeclarations.V_WCG_COGy);
		mAttrNames.put(ENOXDeclarations.sWCGCOGz,ENOPSUDeclarations.V_WCG_COGz);
		mAttrNames.put(ENOXDeclarations.sXCADExposedPLMParameterSetDefinition,ENOPSUDeclarations.V_XCADExposedPLMParameterSetDefinition_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sFolder,ENOPSUDeclarations.FOLDER_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sBookmarks, ENOPSUDeclarations.BOOKMARKS_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sLibrary, ENOPSUDeclarations.LIBRARY_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sLibraries, ENOPSUDeclarations.LIBRARIES_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCADStreamInfo, ENOPSUDeclarations.CADSTREAMINFO_ATTR_LONGNAME);

		return mAttrNames;
	}
    
	/**
	 * Built from its own fresh common map, independent of PSU_ATTR_NAMES, so reference-only keys
	 * such as sRevision or sPolicy are not found here.
	 */
	public static final Map<String, String> PSU_ATTR_NAMES_INST = initPSUAttrNamesInst();

	/**
	 * Extends a fresh common map with instance-side keys: position, tree order, BOM and fixed
	 * flags, balloon info and continuous quantities.
	 */
	private static Map<String, String> initPSUAttrNamesInst() {
		Map<String, String> mAttrNames = initCommonPSUAttrNames();
		mAttrNames.put(ENOXDeclarations.sPosition, ENOPSUDeclarations.POSITION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sTreeOrder,ENOPSUDeclarations.TREE_ORDER_ATTR_NAME);
		// sInfoFromXCADOperations and sExtensions are not in the common map, so they are put
		// separately into both the reference map and this instance map, with the same values.
		mAttrNames.put(ENOXDeclarations.sInfoFromXCADOperations,ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sNotInBOM,ENOPSUDeclarations.NOT_IN_BOM);
		mAttrNames.put(ENOXDeclarations.sIsFixedInstance, ENOPSUDeclarations.IS_FIXED_INSTANCE);
		mAttrNames.put(ENOXDeclarations.sExtensions, ENOPSUDeclarations.INTERFACE_ATTR_NAME);		
		mAttrNames.put(ENOXDeclarations.sXCADGenericInstExtensionBallooning, ENOPSUDeclarations.BALLOONINGINFO_ATTR_NAME);	
		// The continuous-quantity values are literal attribute paths.
		// initPSUCommonRepRefInstAttrNamesAskedWithI3Dx adds the same five literals to the
		// instance request set, so any change to one text must also be made there, or the mapped
		// name will no longer be among those requested.
		mAttrNames.put(ENOXDeclarations.sInstContinuousArea, "Ext(ContinuousQuantity/VPMInstanceQuantity_Area).V_ContQuantity");
		mAttrNames.put(ENOXDeclarations.sInstContinuousMass, "Ext(ContinuousQuantity/VPMInstanceQuantity_Mass).V_ContQuantity");
		mAttrNames.put(ENOXDeclarations.sInstContinuousVolume, "Ext(ContinuousQuantity/VPMInstanceQuantity_Volume).V_ContQuantity");
		mAttrNames.put(ENOXDeclarations.sInstContinuousLength, "Ext(ContinuousQuantity/VPMInstanceQuantity_Length).V_ContQuantity");
		mAttrNames.put(ENOXDeclarations.sInstContinuousAsRequired, "Ext(ContinuousQuantity/VPMInstanceQuantity_AsRequired).AsRequired");
		mAttrNames.put(ENOXDeclarations.sBallooningPredicate, ENOPSUDeclarations.INST_BALLOONINGINFO_ATTR_NAME);
		return mAttrNames;
	}

	public static final Map<String, String> PSU_ATTR_NAMES_DEPENDENCYLINKS = initPSUAttrNamesDependencyLinks();

	/**
	 * Starts from an empty map, not the common one, so only the link keys below resolve. Any other
	 * key, sTitle for example, gives null from get.
	 */
	private static Map<String, String> initPSUAttrNamesDependencyLinks() {
		Map<String, String> mAttrNames = new HashMap<>();
	
		mAttrNames.put(ENOXDeclarations.sCADLinkType, ENOPSUDeclarations.CADLINKTYPE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCADLinkOrigin, ENOPSUDeclarations.CADLINKORIGIN_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sPointedDocId, ENOPSUDeclarations.DOCID_ATTR_NAME);
		// The literal key CADUUId is also put into XCAD_ATTR_NAMES and XCAD_ATTR_NAMES_INST, each
		// time mapping to CADUUID_ATTR_NAME.
		mAttrNames.put("CADUUId", ENOPSUDeclarations.CADUUID_ATTR_NAME);

		return mAttrNames;
	}
	
	public static final Map<String, String> PSU_ATTR_NAMES_POINTEDOBJECTS = initPSUAttrNamesPointedObjects();

	/**
	 * Maps only the physical id and real type of a pointed object. Here sRealType goes to
	 * POINTED_OBJECT_TYPE_ATTR_NAME, whereas the common and filter maps send it to TYPE_ATTR_NAME.
	 */
	private static Map<String, String> initPSUAttrNamesPointedObjects() {
		Map<String, String> mAttrNames = new HashMap<>();
		mAttrNames.put(ENOXDeclarations.sPhysicalId, ENOPSUDeclarations.POINTED_OBJECT_PHYSICALID_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sRealType, ENOPSUDeclarations.POINTED_OBJECT_TYPE_ATTR_NAME);

		return mAttrNames;
	}
	
	public static final Map<String, String> PSU_ATTR_NAMES_FILTER = initPSUAttrNamesFilter();
	
	/**
	 * Built from scratch rather than from the common map, so only the keys below resolve.
	 * sIdentifier and sName both map to NAME_ATTR_NAME here, so two keys read the same PSU
	 * attribute.
	 */
	private static Map<String, String> initPSUAttrNamesFilter() {
		final Map<String, String> mAttrNames = new HashMap<>();
		mAttrNames.put(ENOXDeclarations.sTitle, ENOPSUDeclarations.TITLE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sFilterDesc, ENOPSUDeclarations.FILTERDESC_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sModified, ENOPSUDeclarations.MODIFIED_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sOriginated, ENOPSUDeclarations.ORIGINATED_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sSymbolicType, ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sRealType, ENOPSUDeclarations.TYPE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sRevision, ENOPSUDeclarations.REVISION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sIdentifier, ENOPSUDeclarations.NAME_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sName, ENOPSUDeclarations.NAME_ATTR_NAME);

		return mAttrNames;
	}
	
	public static final Map<String, String> XCAD_ATTR_NAMES = initXCADAttrNames();

	private static Map<String, String> initXCADAttrNames() {
		// Calls initPSUAttrNames again to get a new copy instead of using PSU_ATTR_NAMES, so the
		// puts below change only XCAD_ATTR_NAMES. The result holds every reference key plus the
		// hash-code, file-size, stamp, exposition and revision-label keys.
		Map<String, String> mAttrNames = initPSUAttrNames();
		mAttrNames.put(ENOXDeclarations.sHashcode, ENOPSUDeclarations.HASHCODE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sVisuHashcode, ENOPSUDeclarations.VISU_HASHCODE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sLinkableHashcode, ENOPSUDeclarations.LINKABLE_HASHCODE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sNextAvailableRevisionLabel, ENOPSUDeclarations.NEXTAVAILABLEREVISIONLABEL_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sCadExposition,ENOPSUDeclarations.CAD_EXPOSITION_ATTR_NAME);
		mAttrNames.put("CADUUId", ENOPSUDeclarations.CADUUID_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sXCADFileName, ENOPSUDeclarations.PROJECTION_FILENAME_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sConsolidatedStamp, ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sAuthFileSize, ENOPSUDeclarations.AUTHFILESIZE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sVisuFileSize, ENOPSUDeclarations.VISUFILESIZE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sLinkableFileSize, ENOPSUDeclarations.LINKABLEFILESIZE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sIndividualXCADSynchroStamp,ENOPSUDeclarations.INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sXCADFileVersion, ENOPSUDeclarations.CAD_FILE_VERSION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sXCADVersion, ENOPSUDeclarations.CAD_VERSION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sXCADExposedPLMParameterSetDefinition,ENOPSUDeclarations.V_XCADExposedPLMParameterSetDefinition_ATTR_NAME);

		return mAttrNames;
	}
	
	public static final Map<String, String> XCAD_ATTR_NAMES_INST = initXCADAttrNamesInst();

	private static Map<String, String> initXCADAttrNamesInst() {
		// Likewise takes a fresh instance map and adds the CAD UUID and pointed document id keys,
		// leaving PSU_ATTR_NAMES_INST unchanged.
		Map<String, String> mAttrNames = initPSUAttrNamesInst();
		mAttrNames.put("CADUUId", ENOPSUDeclarations.CADUUID_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sPointedDocId,ENOPSUDeclarations.DOCID_ATTR_NAME);
		return mAttrNames;
	}
	
	public static final Map<String, String> XCAD_ATTR_NAMES_FILTER = initXCADAttrNamesFilter();
	
	/**
	 * Uses the same keys as the PSU filter map, but sName maps to V_NAME_ATTR_NAME here instead of
	 * NAME_ATTR_NAME, so that key resolves to a different PSU attribute depending on which filter
	 * map is used.
	 */
	private static Map<String, String> initXCADAttrNamesFilter() {
		final Map<String, String> mAttrNames = new HashMap<>();
		mAttrNames.put(ENOXDeclarations.sModified, ENOPSUDeclarations.MODIFIED_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sOriginated, ENOPSUDeclarations.ORIGINATED_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sRealType, ENOPSUDeclarations.TYPE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sTitle, ENOPSUDeclarations.TITLE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sFilterDesc, ENOPSUDeclarations.FILTERDESC_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sSymbolicType, ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sRevision, ENOPSUDeclarations.REVISION_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sIdentifier, ENOPSUDeclarations.NAME_ATTR_NAME);
		mAttrNames.put(ENOXDeclarations.sName, ENOPSUDeclarations.V_NAME_ATTR_NAME);		
		return mAttrNames;
	}
	
	// Sets of attribute names requested from I3DX
	public static final Set<String> PSU_REF_ATTR_NAMES_ASKED_WIH_I3DX = initPSURefAttrNamesAskedWithI3Dx();
	/**
	 * Each request set comes from its own chain of factory calls, so no two sets share an
	 * instance. A name added to initPSUCommonRepRefAttrNamesAskedWithI3Dx reaches the reference,
	 * rep, non-PS rep, ePlan project and model rep sets, but not the filter or instance sets.
	 */
	public static final Set<String> PSU_REP_ATTR_NAMES_ASKED_WIH_I3DX = initPSURepAttrNamesAskedWithI3Dx();
	public static final Set<String> PSU_NONPS_REP_ATTR_NAMES_ASKED_WIH_I3DX = initPSUNonPSRepAttrNamesAskedWithI3Dx();
	public static final Set<String> PSU_EPLANPROJECT_REP_ATTR_NAMES_ASKED_WIH_I3DX = initPSUEPlanProjectRepAttrNamesAskedWithI3Dx();
	public static final Set<String> PSU_MODEL_REP_ATTR_NAMES_ASKED_WIH_I3DX = initPSUModelRepAttrNamesAskedWithI3Dx();
	public static final Set<String> PSU_FILTER_ATTR_NAMES_ASKED_WITH_I3DX = initPSUFilterAttrNamesAskedWithI3Dx();
	/**
	 * Built on initPSUCommonAttrNamesAskedWithI3Dx directly, skipping the rep/ref additions, so
	 * POLICY_ATTR_NAME or MATURITY_ATTR_NAME are requested for instances only if the instance list
	 * itself holds them.
	 */
	public static final Set<String> PSU_INST_REPINST_ATTR_NAMES_ASKED_WIH_I3DX = initPSUCommonRepRefInstAttrNamesAskedWithI3Dx();

	/**
	 * The reference set is the common rep/ref names plus the reference-specific names. The HashSet
	 * drops duplicates, so USAGE_ATTR_NAME and V_VERSION_COMMENT_ATTR_NAME, which appear in both
	 * parts, are stored once.
	 */
	private static Set<String> initPSURefAttrNamesAskedWithI3Dx() {
		Set<String> result = initPSUCommonRepRefAttrNamesAskedWithI3Dx();
		// Only adding ref specific attributes :

		result.addAll(initPSUSpecificRefAttrNamesAskedWithI3Dx());
		return result;
	}

	/**
	 * The rep set is the common rep/ref names plus the single name from
	 * initPSUSpecificRepAttrNamesAskedWithI3Dx, CAD_FILE_ORIGIN_ATTR_NAME.
	 */
	private static Set<String> initPSURepAttrNamesAskedWithI3Dx() {
		Set<String> result = initPSUCommonRepRefAttrNamesAskedWithI3Dx();
		// Only adding PSU Rep specific attributes :

		result.addAll(initPSUSpecificRepAttrNamesAskedWithI3Dx());
		return result;
	}
	
	/**
	 * Holds the rep set's names plus CAD_OBJECT_TYPE. It is rebuilt here from the base factories
	 * rather than copied from PSU_REP_ATTR_NAMES_ASKED_WIH_I3DX.
	 */
	private static Set<String> initPSUNonPSRepAttrNamesAskedWithI3Dx() {
		Set<String> result = initPSUCommonRepRefAttrNamesAskedWithI3Dx();
		// Only adding Rep specific Attributes :
		result.addAll(initPSUSpecificRepAttrNamesAskedWithI3Dx());
		result.addAll(initPSUSpecificNonPSRepAttrNamesAskedWithI3Dx());
		return result;
	}
	
	/**
	 * Chains on the non-PS rep factory, so an ePlan project rep is requested with everything a
	 * non-PS rep gets, plus the four ePlan project names.
	 */
	private static Set<String> initPSUEPlanProjectRepAttrNamesAskedWithI3Dx() {
		Set<String> result= initPSUNonPSRepAttrNamesAskedWithI3Dx();
		result.addAll(initPSUSpecificEPlanProjectRepAttrNamesAskedWithI3Dx());
		return result;
	}
	
	/**
	 * Model rep set: the common rep/ref names, the rep-specific name and the three model file
	 * names. CAD_OBJECT_TYPE is not added here; only the non-PS and ePlan chains add it.
	 */
	private static Set<String> initPSUModelRepAttrNamesAskedWithI3Dx() {
		Set<String> result = initPSUCommonRepRefAttrNamesAskedWithI3Dx();
		// Only adding PSU Rep and Model Rep specific attributes :
		result.addAll(initPSUSpecificRepAttrNamesAskedWithI3Dx());
		result.addAll(initPSUSpecificModelRepAttrNamesAskedWithI3Dx());
		return result;
	}
	
	private static Set<String> initPSUFilterAttrNamesAskedWithI3Dx() {
		// A standalone set, not built from the common base. It holds both NAME_ATTR_NAME and
		// V_NAME_ATTR_NAME, the values that the PSU and XCAD filter maps give for sName.
		Set<String> result = new HashSet<>(Arrays.asList(ENOPSUDeclarations.TITLE_ATTR_NAME,
	            ENOPSUDeclarations.FILTERDESC_ATTR_NAME,
	            ENOPSUDeclarations.TYPE_ATTR_NAME,
	            ENOPSUDeclarations.ORIGINATED_ATTR_NAME,
	            ENOPSUDeclarations.MODIFIED_ATTR_NAME,
	            ENOPSUDeclarations.REVISION_ATTR_NAME,
	            ENOPSUDeclarations.NAME_ATTR_NAME,
	            ENOPSUDeclarations.V_NAME_ATTR_NAME));
		
		return result;
	}
	
	private static Set<String> initPSUSpecificRefAttrNamesAskedWithI3Dx() {
		// Covers reference-only names: origin, usage, model and item identity, embedded flag, part
		// number, orientation, quantities, weight and centre-of-gravity values, version comment
		// and declared weight. The result is a new mutable set that
		// initPSURefAttrNamesAskedWithI3Dx merges in with addAll.
		Set<String> result = new HashSet<>(Arrays.asList(ENOPSUDeclarations.CADORIGIN_ATTR_NAME,
	            ENOPSUDeclarations.USAGE_ATTR_NAME,
	            ENOPSUDeclarations.MODEL_NAME,
	            ENOPSUDeclarations.ITEM_NAME,
	            ENOPSUDeclarations.ITEM_INTERNAL_ID,
	            ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME,
	            ENOPSUDeclarations.V_PARTNUMBER,
	            ENOPSUDeclarations.V_WORLD_ORIENTATION_ATTR_NAME,	
	            ENOPSUDeclarations.MATERIAL_QTY,	            
	            ENOPSUDeclarations.V_CONTQUANTITY_MASS,
	            ENOPSUDeclarations.V_CONTQUANTITY_VOLUME,
	            ENOPSUDeclarations.V_WCG_Mass,
	            ENOPSUDeclarations.V_WCG_COGx,
	            ENOPSUDeclarations.V_WCG_COGy,
	            ENOPSUDeclarations.V_WCG_COGz,
	            ENOPSUDeclarations.V_VERSION_COMMENT_ATTR_NAME,
	            ENOPSUDeclarations.DECLAREDWEIGHT_ATTR_NAME));
		return result;

	}
	
	private static Set<String> initPSUSpecificRepAttrNamesAskedWithI3Dx() {
		// The small factories return new HashSets, even for one element, so each caller can merge
		// them into its own result with addAll.
		return new HashSet<>(Arrays.asList(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME));
	}
	
	private static Set<String> initPSUSpecificNonPSRepAttrNamesAskedWithI3Dx() {
		return new HashSet<>(Arrays.asList(ENOPSUDeclarations.CAD_OBJECT_TYPE));
	}

	private static Set<String> initPSUSpecificEPlanProjectRepAttrNamesAskedWithI3Dx() {
		return new HashSet<>(
				Arrays.asList(ENOPSUDeclarations.EPLANPROJECT_COMMISSION, ENOPSUDeclarations.EPLANPROJECT_CREATOR,
						ENOPSUDeclarations.EPLANPROJECT_CUSTOMERNAME, ENOPSUDeclarations.EPLANPROJECT_DRAWINGNUMBER));
	}

	private static Set<String> initPSUSpecificModelRepAttrNamesAskedWithI3Dx() {
		return new HashSet<>(Arrays.asList(ENOPSUDeclarations.CAD_FILENAME, ENOPSUDeclarations.CAD_FILETYPE,
				ENOPSUDeclarations.CAD_SYNCHRO_STATUS));
	}
	
	/**
	 * Base of every request set except the filter set: description, dates, owner, label,
	 * reservation, project, organization and external id. It returns a new HashSet on each call,
	 * so callers can add to it without touching the other sets.
	 */
	private static Set<String> initPSUCommonAttrNamesAskedWithI3Dx() {
		return new HashSet<>(
				Arrays.asList(ENOPSUDeclarations.V_DESCRIPTION_ATTR_NAME, ENOPSUDeclarations.MODIFIED_ATTR_NAME,
						ENOPSUDeclarations.ORIGINATED_ATTR_NAME, ENOPSUDeclarations.OWNER_ATTR_NAME,
						ENOPSUDeclarations.V_NAME_ATTR_NAME, ENOPSUDeclarations.RESERVED_ATTR_NAME,
						ENOPSUDeclarations.RESERVED_BY_ATTR_NAME, ENOPSUDeclarations.PROJECT_ATTR_NAME,
						ENOPSUDeclarations.ORGANIZATION_ATTR_NAME,
						ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME));
	}
	
	/**
	 * Adds policy, name, last-version, revision, maturity, usage, manufacturable and
	 * version-comment names to the common base. Every reference and representation set is built on
	 * this result.
	 */
	private static Set<String> initPSUCommonRepRefAttrNamesAskedWithI3Dx() {
		Set<String> commonAttrNames = initPSUCommonAttrNamesAskedWithI3Dx();
		commonAttrNames.add(ENOPSUDeclarations.POLICY_ATTR_NAME);
		commonAttrNames.add(ENOPSUDeclarations.NAME_ATTR_NAME);
		commonAttrNames.add(ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME);
		commonAttrNames.add(ENOPSUDeclarations.REVISION_ATTR_NAME);
		commonAttrNames.add(ENOPSUDeclarations.MATURITY_ATTR_NAME);
		commonAttrNames.add(ENOPSUDeclarations.USAGE_ATTR_NAME);
		commonAttrNames.add(ENOPSUDeclarations.V_ISMANUFACTURABLE_ATTR_NAME);
		commonAttrNames.add(ENOPSUDeclarations.V_VERSION_COMMENT_ATTR_NAME);
		return commonAttrNames;
	}
	
	/**
	 * The instance request set is the common base plus the BOM and fixed-instance flags, the five
	 * continuous-quantity paths and the instance balloon info.
	 */
	private static Set<String> initPSUCommonRepRefInstAttrNamesAskedWithI3Dx() {
		Set<String> commonAttrNames = initPSUCommonAttrNamesAskedWithI3Dx();
		commonAttrNames.add(ENOPSUDeclarations.NOT_IN_BOM);
		commonAttrNames.add(ENOPSUDeclarations.IS_FIXED_INSTANCE);
		commonAttrNames.add("Ext(ContinuousQuantity/VPMInstanceQuantity_Area).V_ContQuantity");
		commonAttrNames.add("Ext(ContinuousQuantity/VPMInstanceQuantity_Length).V_ContQuantity");
		commonAttrNames.add("Ext(ContinuousQuantity/VPMInstanceQuantity_Mass).V_ContQuantity");
		commonAttrNames.add("Ext(ContinuousQuantity/VPMInstanceQuantity_Volume).V_ContQuantity");
		commonAttrNames.add("Ext(ContinuousQuantity/VPMInstanceQuantity_AsRequired).AsRequired");
		commonAttrNames.add(ENOPSUDeclarations.INST_BALLOONINGINFO_ATTR_NAME);
		return commonAttrNames;
	}
	
	
	/**
	 * Arrays.asList returns fixed-size lists: set works, but add or remove throws
	 * UnsupportedOperationException, so these groupings of names by value kind (dates, persons,
	 * projects, organizations) cannot grow at run time.
	 */
	public static final List<String> PSU_DATE_ATTR_NAMES = Arrays.asList(ENOPSUDeclarations.ORIGINATED_ATTR_NAME,
			ENOPSUDeclarations.MODIFIED_ATTR_NAME);

	public static final List<String> PSU_PERSON_ATTR_NAMES = Arrays.asList(ENOPSUDeclarations.OWNER_ATTR_NAME,
			ENOPSUDeclarations.LOCKER_ATTR_NAME, ENOPSUDeclarations.RESERVED_BY_ATTR_NAME);
	
	public static final List<String> PSU_PROJECT_ATTR_NAMES = Arrays.asList(ENOPSUDeclarations.PROJECT_ATTR_NAME);


	public static final List<String> PSU_ORGANIZATION_ATTR_NAMES = Arrays.asList(ENOPSUDeclarations.ORGANIZATION_ATTR_NAME);
	
	/**
	 * Names treated as computed; within this class only isComputed reads the list. List.contains
	 * scans in order and compares with equals, so a match must be exact and case-sensitive.
	 */
	private static final List<String> COMPUTED_ATTR_NAMES = Arrays.asList(ENOPSUDeclarations.CGR_ATTR_NAME,
			ENOPSUDeclarations.TYPE_ATTR_NAME, ENOPSUDeclarations.HASHCODE_ATTR_NAME,
			ENOPSUDeclarations.NEXTAVAILABLEREVISIONLABEL_ATTR_NAME, ENOPSUDeclarations.TYPE_ICON_URL_ATTR_NAME,
			ENOPSUDeclarations.POSITION_ATTR_NAME, ENOPSUDeclarations.V_NAME_ATTR_NAME,
			ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME, ENOPSUDeclarations.INDIVIDUALSTAMP_ATTR_NAME,
			ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME, ENOPSUDeclarations.GLOBAL_TYPE_ATTR_NAME,
			ENOPSUDeclarations.CAD_EXPOSITION_ATTR_NAME, ENOPSUDeclarations.TYPE_THUMBNAIL_2D_ATTR_NAME,
			ENOPSUDeclarations.CADMASTER_ATTR_NAME,ENOPSUDeclarations.XCAD_FILENAME_ATTR_NAME,
			ENOPSUDeclarations.BOUNDINGBOX_ATTR_NAME,ENOPSUDeclarations.CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME);
	
	/**
	 * This list is used to assess the origin of a CAD version.
	 */
	public static final Map<String, String> PSU_CADORIGIN = initPSUCADOrigin();

	/**
	 * Maps a CAD tool key to its CAD origin value. sCATIAV5CADTool and sUPSCATIAV5CADTool both
	 * yield CATIAV5_CADOrigin, so two tool keys share one origin.
	 */
	private static Map<String, String> initPSUCADOrigin() {
		Map<String, String> mOrigins = new HashMap<>();
		mOrigins.put(ENOXDeclarations.sCATIAV5CADTool, ENOPSUDeclarations.CATIAV5_CADOrigin);
		mOrigins.put(ENOXDeclarations.sUPSCATIAV5CADTool, ENOPSUDeclarations.CATIAV5_CADOrigin);
		mOrigins.put(ENOXDeclarations.sSolidWorksCADTool, ENOPSUDeclarations.SOLIDWORKS_CADOrigin);
		mOrigins.put(ENOXDeclarations.sNXCADTool, ENOPSUDeclarations.NX_CADOrigin);
		mOrigins.put(ENOXDeclarations.sCREOCADTool, ENOPSUDeclarations.CREO_CADOrigin);
		mOrigins.put(ENOXDeclarations.sSolidEdgeCADTool, ENOPSUDeclarations.SOLIDEDGE_CADOrigin);
		mOrigins.put(ENOXDeclarations.sAltiumCADTool, ENOPSUDeclarations.ALTIUM_CADOrigin);
		mOrigins.put(ENOXDeclarations.sInventorCADTool, ENOPSUDeclarations.INVENTOR_CADOrigin);
		mOrigins.put(ENOXDeclarations.sAutoCADTool, ENOPSUDeclarations.AUTOCAD_CADOrigin);
		mOrigins.put(ENOXDeclarations.sCAACADTool, ENOPSUDeclarations.CAAUPS_CADOrigin);
		mOrigins.put(ENOXDeclarations.sCadenceAllegroCADTool, ENOPSUDeclarations.CADENCEALLEGROUPS_CADOrigin);
		mOrigins.put(ENOXDeclarations.sEPLANCADTool, ENOPSUDeclarations.EPLANUPS_CADOrigin);
		mOrigins.put(ENOXDeclarations.sXVLStudioCADTool, ENOPSUDeclarations.XVLStudio_CADOrigin);
		mOrigins.put(ENOXDeclarations.sDraftsightCADTool, ENOPSUDeclarations.DRAFTSIGHTUPS_CADOrigin);
		mOrigins.put(ENOXDeclarations.sRevitCADTool, ENOPSUDeclarations.REVITUPS_CADOrigin);
		return mOrigins;
	}
	
	/**
	 * Returns the translated CAD Origin
	 * @param sCADOrigin the CAD origin
	 * @return the CAD origin translated
	 */
	public static String getCADOrigin(final String sCADOrigin) {		
		// HashMap.get returns null for any tool key not put in the map, so callers must be ready
		// for a null origin.
		return PSU_CADORIGIN.get(sCADOrigin);
	}
	
    /**
     * Returns <code>true</code> if the specified attribute if computed.
     * @param sAttrName the name of the specified attribute
     * @return <code>true</code> if the specified attribute if computed
     */
    public static boolean isComputed(final String sAttrName) {
        // Returns false for any name not in COMPUTED_ATTR_NAMES. This test gates
        // getENOXComputedProperty, so a name must be listed there before any property object is
        // returned for it.
        return COMPUTED_ATTR_NAMES.contains(sAttrName);
    }

    /**
     * Returns the specified computed attribute.
     * @param sAttrName the name of the specified attribute
     * @return the specified computed attribute or <code>null</code> if not computed
     */
    public static IENOXComputedProperty getENOXComputedProperty(final String sAttrName) {
        // Because isComputed is checked first, a name needs both a branch below and an entry in
        // COMPUTED_ATTR_NAMES to get a property object. Every name tested below is in that list.
        if (isComputed(sAttrName)) {
            // compareTo returning 0 means the two strings are equal. Branches are tried in order,
            // and the first match returns a new property object, so each call gives the caller its
            // own instance.
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.TYPE_ICON_URL_ATTR_NAME)) {
                return new ENOPSUIconProperty();
            }
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.TYPE_ATTR_NAME)) {
                return new ENOPSUTypeProperty();
            }
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.V_NAME_ATTR_NAME)) {
                return new ENOPSULabelProperty();
            }
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.GLOBAL_TYPE_ATTR_NAME)) {
                return new ENOPSUGlobalTypeProperty();
            }
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME)) {
                return new ENOPSUSymbolicTypeProperty();
            }
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.CAD_EXPOSITION_ATTR_NAME)) {
                return new ENOPSUCadExpositionproperty();
            }
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.TYPE_THUMBNAIL_2D_ATTR_NAME)) {
                return new ENOPSUThumbnailProperty();
            }
            if (0 == sAttrName.compareTo(ENOPSUDeclarations.CADMASTER_ATTR_NAME)) {
                return new ENOPSUCADMasterProperty();
            }
        }
        // Reached for names that isComputed rejects, and for listed names that no branch tests,
        // such as CGR_ATTR_NAME, unless their value equals a tested one. A null result therefore
        // does not prove the name is not computed.
        return null;
    }
}
