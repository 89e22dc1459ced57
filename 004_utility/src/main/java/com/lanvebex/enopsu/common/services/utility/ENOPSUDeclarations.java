/*
 * Holds the shared string vocabulary for this utility package and one Properties table loaded from
 * the classpath. The strings are profiling labels in the form Interface::method, attribute names,
 * extension names, type names and CAD origin codes. Every field and method is static, so values
 * are set once, in textual order, when the class is first initialized. Composite names such as the
 * Ext(...) and Class.attribute forms are built at that time from fields declared above them. The
 * resource table is loaded last by loadProperties; if the resource is absent, class initialization
 * fails and no field of the class can be used.
 */
package com.lanvebex.enopsu.common.services.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Has only static members and the implicit public no-argument constructor, so an instance carries
 * no state and values are read through the class name.
 */
public class ENOPSUDeclarations
{
	/**
	 * Each profiling label names an interface and one of its methods as Interface::method, and the
	 * field name generally echoes it upper-cased, e.g. IVPLMProductNav::expand in
	 * PROFILING_IVPLMPRODUCTNAV_EXPAND. These fields are not final, so they are not compile-time
	 * constants: other classes read the current field value at run time instead of a copy inlined
	 * at their compilation, and any code may reassign them.
	 */
	public static String PROFILING_IVPLMPRODUCTAUTHORING_CREATEVPLMPRODUCTREFERENCEFROMTYPE = "IVPLMProductAuthoring::createVPLMProductReferenceFromType";
	public static String PROFILING_IVPLMPRODUCTAUTHORING_CREATEVPLMPRODUCTREPRESENTATIONFROMTYPE = "IVPLMProductAuthoring::createVPLMProductRepresentationFromType";
	public static String PROFILING_IVPLMPRODUCTAUTHORING_CREATEVPLMPRODUCTINSTANCE = "IVPLMProductAuthoring::createVPLMProductInstance";
	public static String PROFILING_IVPLMPRODUCTAUTHORING_UPDATEPUBLICATTRIBUTES = "IVPLMProductAuthoring::updatePublicAttributes";
	public static String PROFILING_IVPLMPRODUCTAUTHORING_DELETEPARTINSTANCE = "IVPLMProductAuthoring::deletePartInstance";
	public static String PROFILING_IVPLMPRODUCTAUTHORING_REPLACEREFERENCE = "IVPLMProductAuthoring::replaceReference";
	public static String PROFILING_IVPLMPRODUCTAUTHORING_SETINSTANCEPOSITIONMATRIX = "IVPLMProductAuthoring::setInstancePositionMatrix";
	/**
	 * The same method name exists on a second interface, so setInstancePositionMatrix has two
	 * distinct labels, one per interface.
	 */
	public static String PROFILING_IVPLMPRODUCTAUTHORINGEXT_SETINSTANCEPOSITIONMATRIX = "IVPLMProductAuthoringExt::setInstancePositionMatrix";
	public static String PROFILING_IVPLMPRODUCTNAV_EXPAND = "IVPLMProductNav::expand";
	public static String PROFILING_IVPLMPRODUCTNAV_GETINSTANCEPOSITIONMATRIX = "IVPLMProductNav::getInstancePositionMatrix";
	/**
	 * The dependency-link authoring and dependency-link navigation interfaces keep separate
	 * prefixes, so each of their methods has its own label.
	 */
	public static String PROFILING_IVPLMDRAFTINGXCAD_CREATEDRAWINGFROMXCAD = "IVPLMDraftingXCAD::createDrawingFromXCAD";
	public static String PROFILING_IVPLMXCADDEPENDENCYLINKAUTHORING_CREATEDEPENDENCYLINK = "IVPLMXCADDependencyLinkAuthoring::createDependencyLink";
	public static String PROFILING_IVPLMXCADDEPENDENCYLINKAUTHORING_DELETEALLDEPENDENCYLINK = "IVPLMXCADDependencyLinkAuthoring::deleteAllDependencyLink";
	public static String PROFILING_IVPLMXCADDEPENDENCYLINKNAV_GETPOINTEDOBJECTS = "IVPLMXCADDependencyLinkNav::getPointedObjects";
	public static String PROFILING_IVPLMXCADDEPENDENCYLINKNAV_GETPOINTINGOBJECTS = "IVPLMXCADDependencyLinkNav::getPointingObjects";
	public static String PROFILING_IVPLMXCADDEPENDENCYLINKNAV_GETATTRIBUTES = "IVPLMXCADDependencyLinkNav::getAttributes";
	public static String PROFILING_IVPLMXCADNONPSREPRESENTATIONAUTHORING_CREATENONPSREPRESENTATION = "IVPLMXCADNonPSRepresentationAuthoring::createNonPSRepresentation";
	public static String PROFILING_IVPLMXCADNONPSREPRESENTATIONAUTHORING_GETXCADNONPSREPRESENTATIONSTORE = "IVPLMXCADNonPSRepresentationAuthoring::getXCADNonPSRepresentationStore";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPAUTHORING_CREATEFAMILYMODELREP = "IVPLMXCADFamilyModelRepAuthoring::createFamilyModelRep";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPAUTHORING_ADDFAMILYITEMS = "IVPLMXCADFamilyModelRepAuthoring::addFamilyItems";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPAUTHORING_SETACTIVEFAMILYITEM = "IVPLMXCADFamilyModelRepAuthoring::setActiveFamilyItem";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPAUTHORING_GETXCADFAMILYREPRESENTATIONSTORE = "IVPLMXCADFamilyModelRepAuthoring::getXCADFamilyRepresentationStore";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPAUTHORING_SETFAMILYITEMSATTRIBUTES = "IVPLMXCADFamilyModelRepAuthoring::setFamilyItemsAttributes";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPNAV_GETITEMS = "IVPLMXCADFamilyModelRepNav::getItems";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPNAV_GETACTIVEITEM = "IVPLMXCADFamilyModelRepNav::getActiveItem";
	public static String PROFILING_IVPLMXCADFAMILYMODELREPNAV_GETFAMILYMODEL = "IVPLMXCADFamilyModelRepNav::getFamilyModel";
	public static String PROFILING_IVPLMXCADECAUTHORING_CREATEECS = "IVPLMXCADECAuthoring::createECs";
	public static String PROFILING_IVPLMXCADECAUTHORING_CREATEECCOMPOSITIONLINKS = "IVPLMXCADECAuthoring::createECCompositionLinks";
	public static String PROFILING_IVPLMXCADECAUTHORING_DELETEECCOMPOSITIONLINKS = "IVPLMXCADECAuthoring::deleteECCompositionLinks";
	public static String PROFILING_IVPLMXCADMBAUTHORING_CREATEMULTIPLEBINDERSWITHPATHS = "IVPLMXCADMBAuthoring::createMultipleBindersWithPaths";
	public static String PROFILING_IVPLMXCADMBAUTHORING_UPDATEMULTIPLEBINDERSPATHS = "IVPLMXCADMBAuthoring::updateMultipleBindersPaths";
	public static String PROFILING_IVPLMXCADMBNAV_GETSEMANTICPATHIDPERINDEX = "IVPLMXCADMBNav::getSemanticPathIdPerIndex";
	public static String PROFILING_IVPLMXCADECNAV_GETECSFROMPRODUCTS = "IVPLMXCADECNav::GetECsFromProducts";
	public static String PROFILING_IVPLMXCADECNAV_GETPRODUCTFROMECS = "IVPLMXCADECNav::GetProductFromECs";
	public static String PROFILING_IPLMXCOREACCESS_GETPROPERTIES = "IPLMxCoreAccess:getProperties";
	public static String PROFILING_IPLMXCOREACCESS_SEARCHREFORREP = "IPLMxCoreAccess:searchRefOrRep";
	public static String PROFILING_IXCADSTREAMSERVICES_GETXCADAUTHORINGFILEMD5 = "IXCADStreamServices::getXCADAuthoringFileMD5";
	public static String PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME = "IPrdXCADOpenServices::getXCADAuthoringFileMD5AndFilename";
	/**
	 * Checkout tickets form a family on one interface, with one label per method variant so that
	 * each variant stays distinguishable.
	 */
	public static String PROFILING_IXCADSTREAMACCESS_GETCHECKOUTTICKET = "IXCADStreamAccess::getCheckoutTicket";
	public static String PROFILING_IXCADSTREAMACCESS_GETCHECKOUTTICKETFORXCADREP = "IXCADStreamAccess::getCheckoutTicketForXCADRep";
	public static String PROFILING_IXCADSTREAMACCESS_GETCHECKOUTTICKETFORREPCATSHAPEFILES = "IXCADStreamAccess::getCheckoutTicketForRepCATShapeFiles";
	public static String PROFILING_IXCADSTREAMACCESS_GETCHECKOUTTICKETFORREPMODELFILES = "IXCADStreamAccess::getCheckoutTicketForRepModelFiles";
	public static String PROFILING_IXCADSTREAMACCESS_GETCHECKOUTTICKETFORREPCGRFILES = "IXCADStreamAccess::getCheckoutTicketForRepCGRFiles";
	public static String PROFILING_IXCADSTREAMACCESS_GETCHECKOUTTICKETDERIVEDOUTPUT = "IXCADStreamAccess::getCheckoutTicketForDerivedOutput";
	public static String PROFILING_IPRODUCTSTREAMACCESS_GETURLS = "IProductStreamAccess::getURLs";
	/**
	 * Ticket and store retrieval before check-in each get a label of their own, separate from the
	 * IStreamCommonCheckin::checkin label further down.
	 */
	public static String PROFILING_ISTREAMPRECHECKIN_GETCHECKINTICKET = "IStreamPreCheckin::getCheckinTicket";
	public static String PROFILING_ISTREAMPRECHECKIN_GETSTORE = "IStreamPreCheckin::getStore";
	public static String PROFILING_IXCADSTREAMSERVICES_GETXCADREPREFERENCETYPE = "IXCADStreamServices::getXCADRepReferenceType";
	public static String PROFILING_IDERIVEDOUTPUTMANAGEMENT_GETDERIVEDOUTPUTTYPE = "IDerivedOutputManagement::getDerivedOutputType();";
	/**
	 * Authoring and visualization builders get separate labels even for the same format, e.g.
	 * CATShape has both a BUILDCATSHAPEAUTHORING and a BUILDCATSHAPEVISU label.
	 */
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDMODELAUTHORINGSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildModelAuthoringStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDCGRAUTHORINGSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildCGRAuthoringStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDCATSHAPEAUTHORINGSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildCATShapeAuthoringStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILD2DAUTHORINGSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::build2DAuthoringStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDXCADAUTHORINGSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildXCADAuthoringStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDXCAD3DAUTHORINGSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildXCAD3DAuthoringStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDNONCATIADOCUMENTAUTHORINGSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildNonCATIADocumentAuthoringStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDMODELVISUSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildModelVisuStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDCATSHAPEVISUSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildCATShapeVisuStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILD2DVISUSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::build2DVisuStreamCheckinInfo";
	public static String PROFILING_ISTREAMCHECKININFOSBUILDER_BUILDXCAD3DVISUSTREAMCHECKININFO = "IStreamCheckinInfosBuilder::buildXCAD3DVisuStreamCheckinInfo";
	public static String PROFILING_ISTREAMCOMMONCHECKIN_CHECKIN = "IStreamCommonCheckin::checkin";
	/**
	 * Version creation, lock and unlock get one label each; the unlock value keeps the mixed-case
	 * method name unLock.
	 */
	public static String PROFILING_ILIFECYCLEOPERATIONS_NEWVERSION = "ILifeCycleOperations::newVersion";
	public static String PROFILING_ILIFECYCLEOPERATIONS_LOCK = "ILifeCycleOperations::lock";
	public static String PROFILING_ILIFECYCLEOPERATIONS_UNLOCK = "ILifeCycleOperations::unLock";
	/**
	 * Creation from a working form and the reverse lookups to a working form have separate labels,
	 * one per direction and per object or connection.
	 */
	public static String PROFILING_INAVBUSPROVIDER_CREATENAVBUSOBJECT = "INavBusProvider::createNavBusObject";
	public static String PROFILING_INAVBUSPROVIDER_CREATENAVBUSOBJECTFROMWORKINGFORM = "INavBusProvider::createNavBusObjectFromWorkingForm";
	public static String PROFILING_INAVBUSPROVIDER_CREATENAVBUSCONNECTIONFROMWORKINGFORM = "INavBusProvider::createNavBusConnectionFromWorkingForm";
	public static String PROFILING_INAVBUSPROVIDER_GETWORKINGFORMFROMNAVBUSCONNECTION = "INavBusProvider::getWorkingFormFromNavBusConnection";
	public static String PROFILING_INAVBUSPROVIDER_GETWORKINGFORMFROMNAVBUSOBJECT = "INavBusProvider::getWorkingFormFromNavBusObject";
	public static String PROFILING_ICONNECTIONAUTHORINGSERVICES_INSERT ="IConnectionAuthoringServices::insert";
	public static String PROFILING_ICONNECTIONAUTHORINGSERVICES_DELETE="IConnectionAuthoringServices::delete";
	public static String PROFILING_ICONNECTIONAUTHORINGSERVICES_REPLACE="IConnectionAuthoringServices::replace";

	/**
	 * Attribute names start here. The field name does not always predict the value, e.g.
	 * MATURITY_ATTR_NAME holds current, so look values up through the field rather than spelling
	 * the string again.
	 */
	public static String PHYSICAL_ID = "physicalid";
	public static String TYPE = "type";
	public static String MAJORREVISION_ATTR_NAME = "majorrevision";
	public static String PROJECT_ATTR_NAME = "project";
	public static String LOCKER_ATTR_NAME = "locker";
	public static String ORIGINATED_ATTR_NAME = "originated";
	public static String MATURITY_ATTR_NAME = "current";
	public static String IS_TERMINAL_ATTR_NAME = "V_isTerminal";
	public static String IS_LAST_VERSION_ATTR_NAME = "V_isLastVersion";
	public static String V_NAME_ATTR_NAME = "V_Name";
	public static String RESERVED_BY_ATTR_NAME = "reservedby";
	public static String MODIFIED_ATTR_NAME = "modified";
	public static String LOCKED_ATTR_NAME = "locked";
	public static String POLICY_ATTR_NAME = "policy";
	public static String OWNER_ATTR_NAME = "owner";
	public static String MINOR_REVISION_ATTR_NAME = "minorrevision";
	public static String USAGE_ATTR_NAME = "V_usage";
	public static String NATURE_ATTR_NAME = "V_nature";
	public static String REVISION_ATTR_NAME = "revision";
	public static String UPDATE_STAMP_ATTR_NAME = "updatestamp";
	public static String V_DESCRIPTION_ATTR_NAME = "V_description";
	public static String V_ISONCEINSTANTIABLE_ATTR_NAME = "V_isonceinstantiable";
	public static String RESERVED_ATTR_NAME = "reserved";
	public static String ORGANIZATION_ATTR_NAME = "organization";
	public static String PLM_EXTERNAL_ID_ATTR_NAME = "PLM_ExternalID";
	public static String NAME_ATTR_NAME = "name";
	public static String TITLE_ATTR_NAME = "Title";
	public static String C_UPDATE_STAMP_ATTR_NAME = "C_updatestamp";
	public static String CESTAMP_ATTR_NAME = "cestamp";
	public static String DISCIPLINE_ATTR_NAME = "V_discipline";
	public static String POSITION_ATTR_NAME = "V_matrix";
	public static String TREE_ORDER_ATTR_NAME = "V_TreeOrder";
	public static String V_VERSION_COMMENT_ATTR_NAME = "V_versionComment";
	/**
	 * A fully qualified extension attribute in the Ext(Package/Extension).Attribute form used
	 * throughout this class. Here the literal is written out, whereas later fields such as
	 * CADORIGIN_ATTR_NAME assemble the same form by concatenation.
	 */
	public static String V_PARTNUMBER = "Ext(EnterpriseReference/EnterpriseExtension).V_PartNumber";
	public static String V_ISMANUFACTURABLE_ATTR_NAME = "V_IsManufacturable";
	public static String V_SCALE_ATTR_NAME = "V_Scale";
	public static String V_CONTQUANTITY_MASS = "Ext(DELFmiFunctionalModel/DELFmiContQuantity_Mass).V_ContQuantity";
	public static String V_CONTQUANTITY_VOLUME = "Ext(DELFmiFunctionalModel/DELFmiContQuantity_Volume).V_ContQuantity";
	/**
	 * Unlike the surrounding fields, these five are final and set from literals, so they are
	 * compile-time constants. The compiler copies their text into every class that reads them, and
	 * a change here reaches those classes only after they are recompiled.
	 */
	public static final String INST_CONTINUOUS_AREA_ATTR_NAME = "Ext(ContinuousQuantity/VPMInstanceQuantity_Area).V_ContQuantity";
	public static final String INST_CONTINUOUS_MASS_ATTR_NAME = "Ext(ContinuousQuantity/VPMInstanceQuantity_Mass).V_ContQuantity";
	public static final String INST_CONTINUOUS_VOLUME_ATTR_NAME = "Ext(ContinuousQuantity/VPMInstanceQuantity_Volume).V_ContQuantity";
	public static final String INST_CONTINUOUS_LENGTH_ATTR_NAME = "Ext(ContinuousQuantity/VPMInstanceQuantity_Length).V_ContQuantity";
	public static final String INST_CONTINUOUS_ASREQUIRED_ATTR_NAME = "Ext(ContinuousQuantity/VPMInstanceQuantity_AsRequired).AsRequired";
	public static String PROCESS_ACCESS_CLASSIFICATION = "Process Access Classification";
	/**
	 * All four share one extension prefix and differ only in the attribute name after the final
	 * dot.
	 */
	public static String V_WCG_Mass = "Ext(WCGWeightEquivalent/WCGEquivalentComputedExt).V_WCG_Mass";
	public static String V_WCG_COGx = "Ext(WCGWeightEquivalent/WCGEquivalentComputedExt).V_WCG_COGx";
	public static String V_WCG_COGy = "Ext(WCGWeightEquivalent/WCGEquivalentComputedExt).V_WCG_COGy";
	public static String V_WCG_COGz = "Ext(WCGWeightEquivalent/WCGEquivalentComputedExt).V_WCG_COGz";
	public static String FOLDER_ATTR_NAME = "folder";
	public static String BOOKMARKS_ATTR_NAME = "bookmarks";
	public static String LIBRARY_ATTR_NAME = "library";
	public static String LIBRARIES_ATTR_NAME = "libraries";
	public static String V_DOC_TITLE_ATTR_NAME = "V_docTitle";
	public static String CREATED_BY = "createdby";
	public static String RELEASED_BY = "releasedby";
	public static String RELEASED_AT = "releasedat";
	public static String EA_ATTRIBUTES = "eaattributes";
	public static String FILTERDESC_ATTR_NAME = "description";
	public static String INTERFACE_ATTR_NAME = "interface";
	/**
	 * Extension names in Package/Extension form, used alone and inside the Ext(...) composites
	 * below; each SHORTNAME field repeats only the part after the slash.
	 */
	public static String XCAD_EXT_NAME = "XCADAssembly/XCADExtension";
	public static String XCAD_REP_EXT_NAME = "XCADAssembly/XCADRepExtension";
	public static String XCAD_ITEM_EXT_NAME = "XCADModelAndItemsModeler/XCADItemExtension";
	public static String XCAD_EC_EXT_NAME = "XCADEmbeddedComponent/XCADEmbeddedCmp";
	public static String XCAD_EC_EXT_SHORTNAME = "XCADEmbeddedCmp";
	/**
	 * A short extension name with no package part; CADORIGIN_ATTR_NAME_WITH_XCAD_REP builds on it.
	 */
	public static String XCAD_REP_EXT = "XCADRepExtension";
	public static String CADMASTER_ATTR_NAME = "CAD_MASTER";
	/**
	 * Built once during class initialization: with XCAD_EXT_NAME as declared, it evaluates to
	 * Ext(XCADAssembly/XCADExtension).V_CADOrigin. The parts are non-final fields, so this is an
	 * ordinary run-time concatenation and the source field must be declared earlier in the file.
	 * Reassigning XCAD_EXT_NAME later does not update this value.
	 */
	public static String CADORIGIN_ATTR_NAME = "Ext(" + XCAD_EXT_NAME + ").V_CADOrigin";
	/**
	 * Uses the short extension name and a plain dot with no Ext(...) wrapper, giving
	 * XCADRepExtension.V_CADFileOrigin. CAD_FILE_ORIGIN_ATTR_NAME below names the same attribute
	 * in the wrapped form, Ext(XCADAssembly/XCADRepExtension).V_CADFileOrigin, so the two strings
	 * are not interchangeable.
	 */
	public static String CADORIGIN_ATTR_NAME_WITH_XCAD_REP = XCAD_REP_EXT + ".V_CADFileOrigin";
	/**
	 * WITHOUTEXT variants hold only the bare attribute name, which matches the suffix of the
	 * composite declared just above.
	 */
	public static String CADORIGIN_ATTR_NAME_WITHOUTEXT = "V_CADOrigin";
	public static String CAD_FILE_ORIGIN_ATTR_NAME = "Ext(" + XCAD_REP_EXT_NAME + ").V_CADFileOrigin";
	public static String CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT = "V_CADFileOrigin";
	/**
	 * The upper-case keys that follow do not always mirror their field names, e.g.
	 * TYPE_THUMBNAIL_2D_ATTR_NAME holds THUMBNAIL_2D and WEIGHT_BALANCE_ATTR_NAME holds
	 * WEIGHT_AND_BALANCE, so refer to them through the fields.
	 */
	public static String XCAD_FILENAME_ATTR_NAME = "XCAD_FILENAME";
	public static String HASHCODE_ATTR_NAME = "HASHCODE";
	public static String VISU_HASHCODE_ATTR_NAME = "VISU_HASHCODE";
	public static String LINKABLE_HASHCODE_ATTR_NAME = "LINKABLE_HASHCODE";
	public static String NEXTAVAILABLEREVISIONLABEL_ATTR_NAME = "NEXTAVAILABLEREVISIONLABEL";
	public static String SYMBOLICTYPE_ATTR_NAME = "SYMBOLICTYPE";
	public static String INDIVIDUALSTAMP_ATTR_NAME = "INDIVIDUALSTAMP";
	public static String BRANCHID_ATTR_NAME = "BRANCHID";
	public static String CONSOLIDATEDSTAMP_ATTR_NAME = "CONSOLIDATEDSTAMP";
	public static String INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME = "INDIVIDUALXCADSYNCHROSTAMP";
	public static String AUTHFILESIZE_ATTR_NAME = "AUTHFILESIZE";
	public static String VISUFILESIZE_ATTR_NAME = "VISUFILESIZE";
	public static String LINKABLEFILESIZE_ATTR_NAME = "LINKABLEFILESIZE";
	public static String CGR_ATTR_NAME = "CGR";
	/**
	 * Holds upper-case TYPE while the field TYPE holds lower-case type; String.equals is
	 * case-sensitive, so these are two different keys.
	 */
	public static String TYPE_ATTR_NAME = "TYPE";
	public static String TYPE_ICON_URL_ATTR_NAME = "TYPE_ICON_URL";
	public static String TYPE_THUMBNAIL_2D_ATTR_NAME = "THUMBNAIL_2D";
	public static String GLOBAL_TYPE_ATTR_NAME = "GLOBAL_TYPE";
	public static String CAD_EXPOSITION_ATTR_NAME = "CAD_EXPOSITION";
	public static String PROJECTION_FILENAME_ATTR_NAME = "PROJECTION_FILENAME";
	public static String INFO_FROM_XCADOPERATIONS_ATTR_NAME = "INFO_FROM_XCADOPERATIONS";
	public static String BOUNDINGBOX_ATTR_NAME = "BOUNDINGBOX";
	public static String LAST_MODIFIED_BY_ATTR = "LAST_MODIFIED_BY";
	public static String WEIGHT_BALANCE_ATTR_NAME = "WEIGHT_AND_BALANCE";
	/**
	 * Unlike the keys above, these two values repeat the complete field name, including the
	 * _ATTR_NAME suffix.
	 */
	public static String CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME = "CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME";
	public static String CLASSIFICATION_ATTR_NAME = "CLASSIFICATION_ATTR_NAME";
	/**
	 * Holds the same text as OOTB_TYPE_XCADNONPSBASEREPREFERENCE, but the two are independent
	 * fields, and reassigning one leaves the other unchanged.
	 */
	public static String XCAD_NonPS_CLASS = "XCADNonPSBaseRepReference";
	public static String CAD_OBJECT_TYPE = "V_CADObjectType";
	/**
	 * A class-qualified name with no Ext(...) wrapper, evaluating to
	 * XCADNonPSBaseRepReference.V_CADObjectType.
	 */
	public static String CAD_OBJECT_TYPE_WITHEXT = XCAD_NonPS_CLASS + ".V_CADObjectType";
	/**
	 * Each class block declares the class name, then its bare attribute names, then WITHCLASS
	 * composites joined with a dot, e.g. EPLANPROJECT_COMMISSION_WITHCLASS evaluates to
	 * XCADePlanProject.V_Commission. The class name and bare names must stay above the composites
	 * that read them.
	 */
	public static String XCAD_EPLANPROJECT_CLASS = "XCADePlanProject";
	public static String EPLANPROJECT_COMMISSION = "V_Commission";
	public static String EPLANPROJECT_CREATOR = "V_Creator";
	public static String EPLANPROJECT_CUSTOMERNAME = "V_CustomerName";
	public static String EPLANPROJECT_DRAWINGNUMBER = "V_DrawingNumber";
	public static String EPLANPROJECT_COMMISSION_WITHCLASS = XCAD_EPLANPROJECT_CLASS + "." + EPLANPROJECT_COMMISSION;
	public static String EPLANPROJECT_CREATOR_WITHCLASS = XCAD_EPLANPROJECT_CLASS + "." + EPLANPROJECT_CREATOR;
	public static String EPLANPROJECT_CUSTOMERNAME_WITHCLASS = XCAD_EPLANPROJECT_CLASS + "." + EPLANPROJECT_CUSTOMERNAME;
	public static String EPLANPROJECT_DRAWINGNUMBER_WITHCLASS = XCAD_EPLANPROJECT_CLASS + "." + EPLANPROJECT_DRAWINGNUMBER;
	public static String XCAD_TEMPLATE_CLASS = "XCADTemplate";
	public static String TEMPLATE_CADINFO = "V_CADInfo";
	public static String TEMPLATE_PERSISTENCYTYPE = "V_PersistencyType";
	public static String TEMPLATE_CADINFO_WITHCLASS = XCAD_TEMPLATE_CLASS + "." + TEMPLATE_CADINFO;
	public static String TEMPLATE_PERSISTENCYTYPE_WITHCLASS = XCAD_TEMPLATE_CLASS + "." + TEMPLATE_PERSISTENCYTYPE;
	public static String XCAD_ELECTRICALPROJECT_CLASS = "XCADElectricalProject";
	public static String ELECTRICALPROJECT_CONTRACTNUMBER = "V_ContractNumber";
	/**
	 * Same bare value as EPLANPROJECT_CUSTOMERNAME, but its WITHCLASS composite is qualified by
	 * XCADElectricalProject, so the two qualified names differ.
	 */
	public static String ELECTRICALPROJECT_CUSTOMERNAME = "V_CustomerName";
	public static String ELECTRICALPROJECT_DESIGNOFFICENAME = "V_DesignOfficeName";
	public static String ELECTRICALPROJECT_CONTRACTNUMBER_WITHCLASS = XCAD_ELECTRICALPROJECT_CLASS + "." + ELECTRICALPROJECT_CONTRACTNUMBER;
	public static String ELECTRICALPROJECT_CUSTOMERNAME_WITHCLASS = XCAD_ELECTRICALPROJECT_CLASS + "." + ELECTRICALPROJECT_CUSTOMERNAME;
	public static String ELECTRICALPROJECT_DESIGNOFFICENAME_WITHCLASS = XCAD_ELECTRICALPROJECT_CLASS + "." + ELECTRICALPROJECT_DESIGNOFFICENAME;
	public static String XCAD_SYMBOL_CLASS = "XCADSymbol";
	public static String SYMBOL_MEASUREMENT = "V_Measurement";
	public static String SYMBOL_MEASUREMENT_WITHCLASS = XCAD_SYMBOL_CLASS + "." + SYMBOL_MEASUREMENT;
	public static String CAD_FILENAME = "V_CADFileName";
	public static String CAD_FILETYPE = "V_CADFileType";
	public static String CAD_SYNCHRO_STATUS = "V_CADSynchroStatus";
	/**
	 * All three share the item extension, giving Ext(XCADModelAndItemsModeler/XCADItemExtension)
	 * followed by .V_ModelName, .V_ItemName and .V_ItemInternalID.
	 */
	public static String MODEL_NAME = "Ext(" + XCAD_ITEM_EXT_NAME + ").V_ModelName";
	public static String ITEM_NAME = "Ext(" + XCAD_ITEM_EXT_NAME + ").V_ItemName";
	public static String ITEM_INTERNAL_ID = "Ext(" + XCAD_ITEM_EXT_NAME + ").V_ItemInternalID";
	/**
	 * NOT_IN_BOM evaluates to Ext(SynchroEBOMExtension/SynchroEBOMExt).V_InEBOMUser; its field
	 * name does not echo the attribute name.
	 */
	public static String XEN_NOT_INBOM_EXT_NAME = "SynchroEBOMExtension/SynchroEBOMExt";
	public static String NOT_IN_BOM = "Ext(" + XEN_NOT_INBOM_EXT_NAME + ").V_InEBOMUser";
	public static String IS_FIXED_INSTANCE = "V_IsFixedInstance";
	public static String MATERIAL_QTY = "Ext(EnterpriseReference/MaterialUsageExtension).DeclaredQuantity";
	public static String DECLAREDWEIGHT_ATTR_NAME = "Ext(WCGWeightEquivalent/WCGEquivalentDeclaredWeightExt).V_WCG_Declared_Mass";
	/**
	 * Evaluates to Ext(XCADEmbeddedComponent/XCADEmbeddedCmp).V_IsEmbeddedComponent.
	 */
	public static String IS_EMBEDDED_COMPONENT_ATTR_NAME = "Ext(" + XCAD_EC_EXT_NAME + ").V_IsEmbeddedComponent";
	/**
	 * CADLINKORIGIN_ATTR_NAME below holds the same text as CADORIGIN_ATTR_NAME_WITHOUTEXT, but it
	 * is a separate field.
	 */
	public static String CADLINKTYPE_ATTR_NAME = "V_CADLinkType";
	public static String CADLINKORIGIN_ATTR_NAME = "V_CADOrigin";
	public static String DOCID_ATTR_NAME = "DocId";
	public static String CADUUID_ATTR_NAME = "CADUuid";
	/**
	 * Holds physical id with a space, which is a different key from the physicalid in PHYSICAL_ID,
	 * so a lookup with one will not match the other.
	 */
	public static String POINTED_OBJECT_PHYSICALID_ATTR_NAME = "physical id";
	/**
	 * Same text as TYPE, but each is an independent non-final field.
	 */
	public static String POINTED_OBJECT_TYPE_ATTR_NAME = "type";
	public static String XCAD_ORIENTATION_EXT_NAME = "XCADOrientationExtension/XCADOrientationExt";
	public static String XCAD_ORIENTATION_EXT_SHORTNAME = "XCADOrientationExt";
	/**
	 * Evaluates to Ext(XCADOrientationExtension/XCADOrientationExt).V_WorldOrientation.
	 */
	public static String V_WORLD_ORIENTATION_ATTR_NAME = "Ext(" + XCAD_ORIENTATION_EXT_NAME + ").V_WorldOrientation";
	public static String V_WORLD_ORIENTATION_ATTR_NAME_WITHOUTEXT = "V_WorldOrientation";
	/**
	 * Short and long extension names come in pairs: the long form is Package/Extension, and the
	 * short form is the part after the slash.
	 */
	public static String XCAD_GENERICREP_EXT_SHORTNAME = "XCADGenericRepExtension";
	public static String XCAD_GENERICREP_EXT_LONGNAME = "XCADExtension/XCADGenericRepExtension";
	public static String CAD_FILE_VERSION_ATTR_NAME = "V_CADFileVersion";
	public static String CAD_VERSION_ATTR_NAME = "V_CADVersion";
	public static String XCAD_GENERICREF_EXT_SHORTNAME = "XCADGenericRefExtension";
	public static String XCAD_GENERICREF_EXT_LONGNAME = "XCADExtension/XCADGenericRefExtension";
	public static String CADSTREAMINFO_ATTR_NAME = "V_XCADVirtualStreamInfo";
	/**
	 * Joins Ext( with the long name, then ). and the attribute, evaluating to
	 * Ext(XCADExtension/XCADGenericRefExtension).V_XCADVirtualStreamInfo.
	 */
	public static String CADSTREAMINFO_ATTR_LONGNAME = "Ext(" + XCAD_GENERICREF_EXT_LONGNAME + ")." + CADSTREAMINFO_ATTR_NAME;
	/**
	 * Already qualified as Class.attribute in a single literal, not built from other fields.
	 */
	public static String V_XCADExposedPLMParameterSetDefinition_ATTR_NAME = "XCADExposedPLMParameterSet.V_Definition";
	public static String XCAD_GENERICINST_EXT_LONGNAME = "XCADExtension/XCADGenericInstExtension";
	public static String BALLOONINGINFO_ATTR_NAME = "V_XCADBallooningInfo";
	/**
	 * Evaluates to Ext(XCADExtension/XCADGenericInstExtension).V_XCADBallooningInfo.
	 */
	public static String INST_BALLOONINGINFO_ATTR_NAME = "Ext(" + XCAD_GENERICINST_EXT_LONGNAME + ")." + BALLOONINGINFO_ATTR_NAME;
	/**
	 * An extension name followed by bare attribute names; no qualified composite is built from
	 * them here.
	 */
	public static String ITFSNAPSHOTOFITERATION_EXT_NAME = "ItfSnapshotOfIteration";
	public static String V_ITERATIONREASON_ATTR_NAME = "V_iterationReason";
	public static String V_ORIGINALITERATIONDATE_ATTR_NAME = "V_originalIterationDate";
	public static String V_ORIGINALLOGICALID_ATTR_NAME = "V_originalLogicalid";
	public static String V_ORIGINALMAJORID_ATTR_NAME = "V_originalMajorid";
	public static String V_ORIGINALNAME_ATTR_NAME = "V_originalName";
	public static String V_ORIGINALPHYSICALID_ATTR_NAME = "V_originalPhysicalid";
	public static String V_ORIGINALTYPE_ATTR_NAME = "V_originalType";
	public static Boolean INITIALIZATION_BOOLEAN = Boolean.TRUE;
	public static String INITIALIZATION_STRING = "";
	/**
	 * Type names start here. Some coincide with class names declared above, e.g.
	 * OOTB_TYPE_TEMPLATE and XCAD_TEMPLATE_CLASS both hold XCADTemplate, yet each is a separate
	 * field.
	 */
	public static String OOTB_TYPE_VPMREFERENCE = "VPMReference";
	public static String OOTB_TYPE_VPMINSTANCE = "VPMInstance";
	public static String OOTB_TYPE_VPMREPINSTANCE = "VPMRepInstance";
	public static String OOTB_TYPE_VPMREPREFERENCE = "VPMRepReference";
	public static String OOTB_TYPE_3DSHAPE = "3DShape";
	public static String OOTB_TYPE_DRAWING = "Drawing";
	public static String OOTB_TYPE_XCADNONPSBASEREPREFERENCE = "XCADNonPSBaseRepReference";
	public static String OOTB_TYPE_XCADMODELREPREFERENCE = "XCADModelRepReference";
	public static String OOTB_TYPE_3DPART = "3DPart";
	public static String OOTB_TYPE_FILTER = "ENOStrRefinementSpecification";
	public static String OOTB_TYPE_PLMCONNECTION = "PLMConnection";
	public static String OOTB_TYPE_TEMPLATE = "XCADTemplate";
	public static String OOTB_TYPE_ELECTRICALPROJECT = "XCADElectricalProject";
	public static String OOTB_TYPE_SYMBOL = "XCADSymbol";
	public static String OOTB_TYPE_RESOURCE = "XCADResource";
	public static String OOTB_TYPE_EPLANPROJECT = "XCADePlanProject";
	public static String OOTB_TYPE_BPSDOCUMENT = "Document";
	public static String OOTB_TYPE_BPSSPECIFICATIONDOCUMENT = "SpecificationDocument";
	/**
	 * Unlike the other type names here, this value contains a space.
	 */
	public static String OOTB_TYPE_BPSREFERENCEDOCUMENT = "Reference Document";
	/**
	 * CAD origin codes mix case conventions, e.g. CadenceAllegro and XVLStudio sit beside
	 * all-capital codes, and CAAUPS_CADOrigin holds CAAUPSAPP. Compare against the exact field
	 * value, because equals is case-sensitive.
	 */
	public static String CATIAV5_CADOrigin = "CATIAV5";
	public static String SOLIDWORKS_CADOrigin = "SOLIDWORKS";
	public static String NX_CADOrigin = "NX";
	public static String CREO_CADOrigin = "CREO";
	public static String SOLIDEDGE_CADOrigin = "SOLIDEDGE";
	public static String ALTIUM_CADOrigin = "ALTIUM";
	public static String INVENTOR_CADOrigin = "INVENTOR";
	public static String AUTOCAD_CADOrigin = "AUTOCAD";
	public static String CAAUPS_CADOrigin = "CAAUPSAPP";
	public static String CADENCEALLEGROUPS_CADOrigin = "CadenceAllegro";
	public static String EPLANUPS_CADOrigin = "EPLAN";
	public static String XVLStudio_CADOrigin = "XVLStudio";
	public static String DRAFTSIGHTUPS_CADOrigin = "DRAFTSIGHT";
	public static String REVITUPS_CADOrigin = "REVIT";
	/**
	 * Final literals, so the compiler inlines their text into any class that reads them.
	 */
	public static final String sInternalUPSComponentAttributes = "InternalUPSComponentAttributes";
	public static final String sInternalUPSInstanceAttributes = "InternalUPSInstanceAttributes";
	public static final String sInternalUPSFilterAttributes = "InternalUPSFilterAttributes";

	/**
	 * Also a compile-time constant, inlined the same way as the three fields above.
	 */
	public static final String sLinkableFormat = "FMTLINKABLE";

	/**
	 * Declared after every string field, so all of them are set by the time loadProperties runs.
	 * The reference is final, but the Properties object is mutable and shared by every caller;
	 * Properties extends Hashtable, whose individual get and put calls are synchronized.
	 */
	public static final Properties sENOPSURESOURCES = loadProperties();


	  /**
	   * Loads ENOPSUResources.properties from the class loader's root into a new table and returns
	   * it. A missing resource throws an Error, which propagates unchanged out of static
	   * initialization and leaves the class unusable; later accesses then fail with
	   * NoClassDefFoundError. An IOException while reading or closing is caught, so the result may
	   * be empty or hold only the entries read before the failure. The throws clause names an
	   * unchecked Error and forces nothing on callers.
	   */
	  private static  Properties loadProperties() throws ExceptionInInitializerError
	  {
	    Properties properties = new Properties();
	    try
	    {
	      // ClassLoader.getResourceAsStream takes a path relative to the classpath root with no
	      // leading slash, and it returns null instead of throwing when nothing is found.
	      InputStream resourceAsStream = ENOPSUDeclarations.class.getClassLoader().
	        getResourceAsStream("ENOPSUResources.properties");
	      // A null stream is the only signal of a missing resource, so this check is what turns an
	      // absent file into a hard failure instead of an empty table.
	      if (resourceAsStream == null) {
	        throw new ExceptionInInitializerError("Ressource file ENOPSUResources.properties not found ");
	      }
	      // The finally block closes the stream whether or not load succeeds; if close also
	      // throws, its IOException replaces the one from load and reaches the outer catch.
	      try
	      {
	        properties.load(resourceAsStream);
	      }
	      finally
	      {
	        resourceAsStream.close();
	      }
	    }
	    catch (IOException e)
	    {
	    	  // Only the stack trace is printed, and the method still returns the table, so a key
	    	  // that was never loaded shows up as null from getProperty rather than as an
	    	  // exception.
	    	  e.printStackTrace(); 
	 
	    }
	    // Reached both on success and after a caught IOException; this instance becomes
	    // sENOPSURESOURCES.
	    return properties;
	  }
}
