/*
 * Holds the texts that the ENOX services and their hosts must agree on: keys of the maps given to
 * IENOXContext.init and startTransaction, service parameter names and their mode values, error map
 * keys and functional actions, result and access map keys, status values and property names, plus
 * compile-time switches and profiling labels. Callers compare these texts and use them as map
 * keys, so changing a text breaks every host that still sends the old one. Apart from the symbolic
 * type set, every field is a static final String or boolean with a constant initializer. Java
 * copies such values into each class that uses them, so changing one means recompiling those
 * classes too.
 */
package com.lanvebex.enox.common.services.itf.utility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names shared by the ENOX services and their hosts: parameter keys, property names, result
 * keys and values. Where a name is also a platform name it has the platform's text.
 */
public class ENOXDeclarations
{
	/* Platform names */
	/**
	 * The selectable of an object's type.
	 */
	public static final String sType = "type";
	/**
	 * Matched by exact text against the platform's type name. The symbolic type set holds
	 * "Template", a different text, so a symbolic type and this platform type name are not
	 * interchangeable.
	 */
	public static final String sXCADTemplateType = "XCADTemplate";
	/**
	 * A maturity state as the platform spells it, in upper case. String equality is
	 * case-sensitive, so "Released" would not match it.
	 */
	public static final String sMaturityReleased = "RELEASED";

	/**
	 * The symbolic types that the services handle themselves (the ones ENOPSUSymbolicTypeProperty
	 * computes). Any other symbolic type is served by the generic modeler that the resources name.
	 */
	public static final Set<String> sINTERNALY_SUPPORTED_SYMBOLICTYPE = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"Assembly", "Component", "VirtualPart", "EmbeddedComponent", "3DRepresentation", "Representation", "Drawing",
			"NonPSRepresentation", "Family", "MultipleBinder", "Template", "Resource", "RepresentationRelationship",
			"AssemblyStructureRelationship")));

	/* Values */
	public static final String sTrue = "TRUE";
	/**
	 * Both texts are upper case, so they are not equal to the "true" and "false" that
	 * Boolean.toString or String.valueOf give. Compare with equalsIgnoreCase, or use these
	 * constants on both sides.
	 */
	public static final String sFalse = "FALSE";
	public static final String sEmpty = "";

	/* Switches */
	/**
	 * Read the attributes of every bus in bulk with a null (widest) attribute list.
	 */
	public static final boolean ACTIVATE_GETNAVBUSATTRBULK_WITH_NULL_LIST = false;
	/**
	 * Read the attributes in bulk with the list defined per type, whatever the request.
	 */
	public static final boolean ACTIVATE_GETNAVBUSATTRBULK_WITH_DEFINED_LIST = false;
	/**
	 * Skip the XCAD aggregation rules check.
	 */
	public static final boolean DEACTIVATE_CHECH_XCADAGGREGATIONRULES = false;
	/**
	 * Read the aggregated references by MQL instead of a business object select.
	 */
	public static final boolean DEACTIVATE_CHECH_XCADAGGREGATIONRULES_WITH_BUSOBJECTSELECTLIST = false;

	/* The model name given to ENOXServicesProvider */
	public static final String sENOPSUModelName = "ENOPSU";

	/* Context parameters (IENOXContext.init) */
	public static final String sIsXCADContext = "IsXCADContext";
	/**
	 * Each key in this group names an entry of the Map given to IENOXContext.init. A map lookup
	 * compares the key text exactly, so hosts should pass these constants rather than retyped
	 * strings.
	 */
	public static final String sIsCRSContext = "IsCRSContext";
	public static final String sIsImportContext = "IsImportContext";
	public static final String sAddClassificationExtraStamp = "AddClassificationExtraStamp";
	public static final String sCasAssertion = "CasAssertion";
	/**
	 * Its value is one of the tool names declared under the CAD tools heading, from
	 * sCATIAV5CADTool to sRevitCADTool.
	 */
	public static final String sCADTool = "CADTool";
	public static final String sCADIntegration = "CADIntegration";
	/**
	 * The same text "CADOrigin" is the key under which IENOXTemplateServices.getTemplateInfos
	 * gives a template's CAD origin, so this constant can also read that map.
	 */
	public static final String sCADOrigin = "CADOrigin";

	/* Transaction parameters (IENOXContext.startTransaction) */
	public static final String sWorkUnderIdentifier = "WorkUnderIdentifier";
	/**
	 * Like sWorkUnderIdentifier above it, the keys of this group belong in the Map given to
	 * IENOXContext.startTransaction, not in the init map.
	 */
	public static final String sStableItemsId = "StableItemsId";
	public static final String sUpdateTransaction = "UpdateTransaction";
	/**
	 * A per-transaction key, apart from the context-wide sIsImportContext given to init. The two
	 * are separate entries in separate maps.
	 */
	public static final String sImportTransaction = "ImportTransaction";
	public static final String sImportSource = "ImportSource";
	public static final String sUpdateWithFilesOverwrite = "UpdateWithFilesOverwrite";

	/* CAD tools (the sCADTool parameter) */
	public static final String sCATIAV5CADTool = "CATIAV5CADTool";
	/**
	 * A separate tool name from sCATIAV5CADTool. The texts differ by the UPS prefix, so a check
	 * for one never matches the other.
	 */
	public static final String sUPSCATIAV5CADTool = "UPSCATIAV5CADTool";
	public static final String sSolidWorksCADTool = "SolidWorksCADTool";
	public static final String sNXCADTool = "NXCADTool";
	public static final String sCREOCADTool = "CREOCADTool";
	public static final String sSolidEdgeCADTool = "SolidEdgeCADTool";
	public static final String sAltiumCADTool = "AltiumCADTool";
	public static final String sInventorCADTool = "InventorCADTool";
	public static final String sAutoCADTool = "AutoCADTool";
	public static final String sCAACADTool = "CAACADTool";
	public static final String sCadenceAllegroCADTool = "CadenceAllegroCADTool";
	public static final String sEPLANCADTool = "EPLANCADTool";
	public static final String sXVLStudioCADTool = "XVLStudioCADTool";
	public static final String sDraftsightCADTool = "DraftsightCADTool";
	public static final String sRevitCADTool = "RevitCADTool";

	/* Profiling */
	/**
	 * Also profile each step inside a call (nested profilers).
	 */
	public static final boolean PROFILING_FINEST = false;
	/**
	 * Labels take the form interface name, two colons, method name, for the IENOXContext calls
	 * that the profiling heading groups here.
	 */
	public static final String PROFILING_OPEN_CONTEXT = "IENOXContext::open";
	public static final String PROFILING_CLOSE_CONTEXT = "IENOXContext::close";
	public static final String PROFILING_END_TRANSACTION = "IENOXContext::endTransaction";
	/**
	 * A single label for compute. All three overloads of IENOXComputedProperty.compute share that
	 * name, so the label alone does not tell which overload ran.
	 */
	public static final String PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE = "IENOXComputedProperty::compute";

	/* Keys of the error maps (IENOXContext.getErrors) */
	public static final String sErrorMessageKey = "ErrorMessageKey";
	/**
	 * The value under this key is one of the functional action texts declared below, from
	 * sErrorChangeComponentsMaturity to sErrorReviseGenericComponents.
	 */
	public static final String sErrorFunctionalActionKey = "ErrorFunctionalActionKey";
	public static final String sErrorInternalParametersKey = "ErrorInternalParametersKey";
	/**
	 * Error maps are Map<String, Object>, so the value under this key, or under any other error
	 * key, comes back as Object and the reader must cast it.
	 */
	public static final String sErrorObjectIdOrPathIdsRelatedKey = "ErrorObjectIdOrPathIdsRelatedKey";

	/* Functional actions of the errors (ENOXError.setFunctionalAction) */
	public static final String sErrorChangeComponentsMaturity = "ErrorChangeComponentsMaturity";
	/**
	 * Rules 1 to 4 each have their own action, so the functional action alone tells which
	 * aggregation rule a failed check belongs to.
	 */
	public static final String sErrorCheckXCADAggregationRule1 = "ErrorCheckXCADAggregationRule1";
	public static final String sErrorCheckXCADAggregationRule2 = "ErrorCheckXCADAggregationRule2";
	public static final String sErrorCheckXCADAggregationRule3 = "ErrorCheckXCADAggregationRule3";
	public static final String sErrorCheckXCADAggregationRule4 = "ErrorCheckXCADAggregationRule4";
	public static final String sErrorCompleteBasedOnXCADGenericType = "ErrorCompleteBasedOnXCADGenericType";
	public static final String sErrorCompleteWithGenericModelerXCADProperties = "ErrorCompleteWithGenericModelerXCADProperties";
	public static final String sErrorDeleteComponents = "ErrorDeleteComponents";
	/**
	 * The texts here and on the next line are spelled exactly like their constant names, so a host
	 * matching these actions must use them exactly as written.
	 */
	public static final String sErrorExcuteFilter = "ErrorExcuteFilter";
	public static final String sErrorExpandPruductStructure = "ErrorExpandPruductStructure";
	public static final String sErrorFindAttribute = "ErrorFindAttribute";
	public static final String sErrorFindType = "ErrorFindType";
	public static final String sErrorGetIPProtectionAttributes = "ErrorGetIPProtectionAttributes";
	public static final String sErrorGetURLFromStreamInfos = "ErrorGetURLFromStreamInfos";
	public static final String sErrorIdentifySymbolicType = "ErrorIdentifySymbolicType";
	public static final String sErrorRetrieveObject = "ErrorRetrieveObject";
	public static final String sErrorRetrieveOxidFromPid = "ErrorRetrieveOxidFromPid";
	public static final String sErrorReviseGenericComponents = "ErrorReviseGenericComponents";

	/* Error message */
	public static final String sErrorComponentNotOrBadInstalled = "Component not installed or badly installed";

	/* Service parameters */
	public static final String Expand_PartialAnswer = "Expand_PartialAnswer";
	public static final String RETRIEVE_3DShapesOf3DParts = "RETRIEVE_3DShapesOf3DParts";
	public static final String RETRIEVE_MCSUrlsForCGR = "RETRIEVE_MCSUrlsForCGR";
	public static final String sAttributesRequestWithIntentedListParameter = "AttributesRequestWithIntentedListParameter";
	/**
	 * The request parameter that goes with the property sCADExtensionFor3DExpAttributes declared
	 * further down. The texts differ by the Parameter suffix, so property maps and parameter maps
	 * never share a key.
	 */
	public static final String sCADExtensionFor3DExpAttributesParameter = "CADExtensionFor3DExpAttributesParameter";
	/**
	 * Goes with the property sCADMaster in the same way, with the same Parameter suffix.
	 */
	public static final String sCADMasterParameter = "CADMasterParameter";
	public static final String sClassificationAttributesParameter = "ClassificationAttributesParameter";
	public static final String sCompleteWithGenericModelerXCADPropertiesParameter = "CompleteWithGenericModelerXCADPropertiesParameter";
	public static final String sDetermineGenericModelerSymbolicTypeFromPersistencyType = "DetermineGenericModelerSymbolicTypeFromPersistencyType";
	public static final String sExecuteAsSuperUser = "ExecuteAsSuperUser";
	public static final String sXCADOperationsComputationParameters = "XCADOperationsComputationParameters";
	/**
	 * The values for this key and the other two ComputationMode keys are declared under the
	 * computation modes heading. Operations and consolidated stamp each have All, None and
	 * Partial; file size has only All and Partial.
	 */
	public static final String sXCADOperationsComputationMode = "XCADOperationsComputationMode";
	public static final String sXCADOperationsComputationWithChildrenSkipped = "XCADOperationsComputationWithChildrenSkipped";
	public static final String sXCADFileSizeComputationParameters = "XCADFileSizeComputationParameters";
	public static final String sXCADFileSizeComputationMode = "XCADFileSizeComputationMode";
	public static final String sXCADFileSizeComputationSkipped = "XCADFileSizeComputationSkipped";
	public static final String sXCADConsolidatedStampComputationParameters = "XCADConsolidatedStampComputationParameters";
	public static final String sXCADConsolidatedStampComputationMode = "XCADConsolidatedStampComputationMode";
	public static final String sXCADConsolidatedStampComputationSkipped = "XCADConsolidatedStampComputationSkipped";
	public static final String sXCADConsolidatedStampFor3DExp = "XCADConsolidatedStampFor3DExp";
	public static final String sXCADMultiCadInfoParameters = "XCADMultiCadInfoParameters";
	public static final String sXCADMultiCadBypassHashcodeAndFilename = "XCADMultiCadBypassHashcodeAndFilename";

	/* Values of the computation modes */
	public static final String sXCADOperationsWithChildrenAll = "XCADOperationsWithChildrenAll";
	public static final String sXCADOperationsWithChildrenNone = "XCADOperationsWithChildrenNone";
	public static final String sXCADOperationsWithChildrenPartial = "XCADOperationsWithChildrenPartial";
	public static final String sXCADFileSizeComputationAll = "XCADFileSizeComputationAll";
	/**
	 * Unlike the other two modes, file size declares no None value. The service parameters do
	 * declare a separate sXCADFileSizeComputationSkipped key.
	 */
	public static final String sXCADFileSizeComputationPartial = "XCADFileSizeComputationPartial";
	public static final String sXCADConsolidatedStampComputationAll = "XCADConsolidatedStampComputationAll";
	public static final String sXCADConsolidatedStampComputationNone = "XCADConsolidatedStampComputationNone";
	public static final String sXCADConsolidatedStampComputationPartial = "XCADConsolidatedStampComputationPartial";

	/* Keys of the service results */
	public static final String sObjReturnMap = "ObjReturnMap";
	public static final String sRelReturnMap = "RelReturnMap";
	/**
	 * Result keys carry a Get prefix. For example, sGetName is "GetName" while the property sName
	 * is "Name", so a result map and a property map keyed by these texts never collide.
	 */
	public static final String sGetType = "GetType";
	public static final String sGetName = "GetName";
	public static final String sGetRevision = "GetRevision";
	public static final String sGetPhysicalId = "GetPhysicalId";
	/**
	 * The text is "GetIsLast", not "GetIsLastRevision" or "GetIsLastVersion". The properties
	 * sIsLastRevision and sIsLastVersion are separate texts.
	 */
	public static final String sGetIsLast = "GetIsLast";
	public static final String sGetMaturity = "GetMaturity";
	public static final String sGetTitle = "GetTitle";
	public static final String sFolderId = "FolderId";
	public static final String sFolderLabel = "FolderLabel";
	/** The fields of a job in the request to the data processor service (its names). */
	public static final String sJobTitle = "title";
	/**
	 * The job fields title, id and action are lower case, while ParentID keeps its capitals. As
	 * field names of the data processor request, they must be sent in exactly that case.
	 */
	public static final String sID = "id";
	public static final String sJobAction = "action";
	public static final String sParentID = "ParentID";
	public static final String streamName = "streamName";
	public static final String streamType = "streamType";
	public static final String sNativeType = "NativeType";
	public static final String sDefaultValue = "DefaultValue";
	public static final String sMandatory = "Mandatory";
	public static final String sDimension = "Dimension";
	public static final String sPreferredUnit = "PreferredUnit";
	public static final String sAuthorizedValues = "AuthorizedValues";
	public static final String sMaxLength = "MaxLength";
	public static final String sIsMultivaluated = "IsMultivaluated";

	/* Status values */
	public static final String sStatusNewValue = "NEW";
	/**
	 * The status texts NEW, EXIST, MODIFIED, DELETED and REPLACED differ from the names of
	 * IENOXOperationXCAD.Kind (CREATE, UPDATE, DELETE, REPLACE), so Kind.name() cannot stand in
	 * for a status text.
	 */
	public static final String sStatusExistValue = "EXIST";
	public static final String sStatusModifiedValue = "MODIFIED";
	public static final String sStatusDeletedValue = "DELETED";
	public static final String sStatusReplacedValue = "REPLACED";

	/* Keys of the access maps */
	public static final String sStatusShowAccessValue = "StatusShowAccessValue";
	/**
	 * These are keys despite the Value suffix: each names an entry of an access map, not one of
	 * the status texts above.
	 */
	public static final String sStatusReadAccessValue = "StatusReadAccessValue";
	public static final String sStatusModifyAccessValue = "StatusModifyAccessValue";
	public static final String sStatusReviseAccessValue = "StatusReviseAccessValue";
	public static final String sStatusCopyAccessValue = "StatusCopyAccessValue";
	public static final String sStatusCheckoutAccessValue = "StatusCheckoutAccessValue";
	public static final String sStatusReservedValue = "StatusReservedValue";
	public static final String sStatusReservedByValue = "StatusReservedByValue";
	public static final String sStatusUnderCAValue = "StatusUnderCAValue";
	public static final String sStatusCATitleValue = "StatusCATitleValue";

	/* Property names */
	public static final String sAuthFileSize = "AuthFileSize";
	/**
	 * Property texts run in alphabetical order, ignoring case, from AuthFileSize to XCADVersion.
	 * Adding a new name in its place keeps any duplicate next to its twin.
	 */
	public static final String sBallooningPredicate = "BallooningPredicate";
	public static final String sBookmarks = "Bookmarks";
	public static final String sBoundingBox = "BoundingBox";
	public static final String sBranchId = "BranchId";
	public static final String sCadExposition = "CadExposition";
	public static final String sCADExtensionFor3DExpAttributes = "CADExtensionFor3DExpAttributes";
	public static final String sCADFileOrigin = "CADFileOrigin";
	public static final String sCADLinkOrigin = "CADLinkOrigin";
	public static final String sCADLinkType = "CADLinkType";
	public static final String sCADMaster = "CADMaster";
	public static final String sCADObjectType = "CADObjectType";
	public static final String sCADStreamInfo = "CADStreamInfo";
	public static final String sCGR = "CGR";
	public static final String sConsolidatedStamp = "ConsolidatedStamp";
	public static final String sCreatedBy = "CreatedBy";
	public static final String sDeclaredWeight = "DeclaredWeight";
	public static final String sDescription = "Description";
	public static final String sEAAttributes = "EAAttributes";
	public static final String sExcProtectionExists = "ExcProtectionExists";
	public static final String sExtensions = "Extensions";
	public static final String sFilterDesc = "FilterDesc";
	public static final String sFolder = "Folder";
	public static final String sGlobalType = "GlobalType";
	public static final String sHashcode = "Hashcode";
	public static final String sIcon = "Icon";
	public static final String sIdentifier = "Identifier";
	public static final String sIndividualStamp = "IndividualStamp";
	public static final String sIndividualXCADSynchroStamp = "IndividualXCADSynchroStamp";
	public static final String sInfoFromXCADOperations = "InfoFromXCADOperations";
	public static final String sInstContinuousArea = "InstContinuousArea";
	public static final String sInstContinuousAsRequired = "InstContinuousAsRequired";
	public static final String sInstContinuousLength = "InstContinuousLength";
	public static final String sInstContinuousMass = "InstContinuousMass";
	public static final String sInstContinuousVolume = "InstContinuousVolume";
	public static final String sIsFixedInstance = "IsFixedInstance";
	public static final String sIsLastRevision = "IsLastRevision";
	public static final String sIsLastVersion = "IsLastVersion";
	public static final String sIsTerminal = "IsTerminal";
	public static final String sItemInternalId = "ItemInternalId";
	public static final String sItemName = "ItemName";
	public static final String sKind = "Kind";
	public static final String sLastModifiedBy = "LastModifiedBy";
	public static final String sLibraries = "Libraries";
	public static final String sLibrary = "Library";
	public static final String sLinkableFileSize = "LinkableFileSize";
	public static final String sLinkableHashcode = "LinkableHashcode";
	public static final String sLocked = "Locked";
	public static final String sLocker = "Locker";
	public static final String sManufacturable = "Manufacturable";
	public static final String sMaterialQty = "MaterialQty";
	public static final String sModelName = "ModelName";
	public static final String sModified = "Modified";
	public static final String sName = "Name";
	public static final String sNextAvailableRevisionLabel = "NextAvailableRevisionLabel";
	public static final String sNotInBOM = "NotInBOM";
	public static final String sOrganization = "Organization";
	public static final String sOriginated = "Originated";
	public static final String sOwner = "Owner";
	public static final String sPartNumber = "PartNumber";
	/**
	 * The text "PhysicalId" differs from the result key sGetPhysicalId ("GetPhysicalId").
	 * IENOXObjectId.getPublicId is documented as giving this physical id.
	 */
	public static final String sPhysicalId = "PhysicalId";
	public static final String sPointedDocId = "PointedDocId";
	public static final String sPolicy = "Policy";
	public static final String sPosition = "Position";
	public static final String sProject = "Project";
	public static final String sQuantityMass = "QuantityMass";
	public static final String sQuantityVolume = "QuantityVolume";
	/**
	 * The text is "RealType", apart from sType, the platform selectable "type" at the top of the
	 * class.
	 */
	public static final String sRealType = "RealType";
	public static final String sReleasedAt = "ReleasedAt";
	public static final String sReleasedBy = "ReleasedBy";
	public static final String sRevision = "Revision";
	public static final String sRootFilterId = "RootFilterId";
	public static final String sScale = "Scale";
	public static final String sStatus = "Status";
	/**
	 * Checked against sINTERNALY_SUPPORTED_SYMBOLICTYPE. For example, "Assembly" is in that set,
	 * so the services handle it themselves, while a symbolic type not listed there goes to the
	 * generic modeler.
	 */
	public static final String sSymbolicType = "SymbolicType";
	public static final String sThumbnail_2D = "Thumbnail_2D";
	/**
	 * Three title names must not be mixed: the property "Title", the result key "GetTitle" and the
	 * job field "title". The job field differs from the property only in case, so an equals check
	 * between them fails.
	 */
	public static final String sTitle = "Title";
	public static final String sTreeOrder = "TreeOrder";
	public static final String sUsage = "Usage";
	public static final String sVersionComment = "VersionComment";
	public static final String sVisuFileSize = "VisuFileSize";
	public static final String sVisuHashcode = "VisuHashcode";
	/**
	 * The x, y and z coordinates are three separate properties, so a reader asks for each one; no
	 * single name here holds all three.
	 */
	public static final String sWCGCOGx = "WCGCOGx";
	public static final String sWCGCOGy = "WCGCOGy";
	public static final String sWCGCOGz = "WCGCOGz";
	public static final String sWeight = "Weight";
	public static final String sXCADElectricalProjectContractNumber = "XCADElectricalProjectContractNumber";
	public static final String sXCADElectricalProjectCustomerName = "XCADElectricalProjectCustomerName";
	public static final String sXCADElectricalProjectDesignOfficeName = "XCADElectricalProjectDesignOfficeName";
	public static final String sXCADePlanProjectCommission = "XCADePlanProjectCommission";
	public static final String sXCADePlanProjectCreator = "XCADePlanProjectCreator";
	public static final String sXCADePlanProjectCustomerName = "XCADePlanProjectCustomerName";
	public static final String sXCADePlanProjectDrawingNumber = "XCADePlanProjectDrawingNumber";
	public static final String sXCADExposedPLMParameterSetDefinition = "XCADExposedPLMParameterSetDefinition";
	public static final String sXCADFileName = "XCADFileName";
	/**
	 * sXCADFileVersion and sXCADVersion below are different texts, and so different properties.
	 */
	public static final String sXCADFileVersion = "XCADFileVersion";
	public static final String sXCADGenericInstExtensionBallooning = "XCADGenericInstExtensionBallooning";
	public static final String sXCADSymbolMeasurement = "XCADSymbolMeasurement";
	public static final String sXCADTemplateCadInfo = "XCADTemplateCadInfo";
	public static final String sXCADTemplatePersistencyType = "XCADTemplatePersistencyType";
	public static final String sXCADVersion = "XCADVersion";
}
