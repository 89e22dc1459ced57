/*
 * Shared string constants name the extensions, the revise return keys and the attribute and stamp
 * properties used by the generic-modeler services. The authoring services import the title, name
 * and description names from here.
 */
package com.lanvebex.enopsu.generic_modeler.services.impl;

/**
 * PSU Generic Modeler specific declarations
 */
public class ENOPSUMDDeclarations
{	
	// Specific extension name
	public static final String sXCADExtensionName = "XCADExtension";
	/**
	 * Each extension constant holds a name that equals its own literal, so renaming a constant
	 * does not change the stored value.
	 */
	public static final String sXCADRepExtensionName = "XCADRepExtension";

	// Specific revise service return key
	public static final String sBosReturnedMapIdForRevise = "bos";
	/**
	 * Pairs with the "bos" key; together they name the two keys of the revise return map.
	 */
	public static final String sRelsReturnedMapIdForRevise = "rels";
		 
	// XCAD Extension attributes
	public static final String sCADOriginAttrName = "V_CADOrigin";
	/**
	 * Differs from the CAD origin attribute only by the word File, so the two are easy to swap by
	 * mistake.
	 */
	public static final String sCADFileOriginAttrName = "V_CADFileOrigin";
	public static final String sCADUuidAttrName = "CADUuid";
	public static final String sProjectAttrName = "project";
	public static final String sInterfaceAttrName = "interface";
	
	// General attributes
	public static final String sOriginatedAttrName = "originated"; // Date Creation
	public static final String sMaturityAttrName = "current"; // Maturity
	public static final String sIsLastVersionAttrName = "V_isLastVersion"; // Last Version ?
	public static final String sReservedByAttrName = "reservedby"; // Reserved by
	public static final String sModifiedAttrName = "modified"; // Date Modification
	public static final String sOwnerAttrName = "owner"; // Owner
	public static final String sRevisionAttrName = "revision";
	public static final String sReservedAttrName = "reserved";
	public static final String sOrganizationAttrName = "organization"; // Organization

	// XCAD objects information
	public static final String sPositionAttrName = "V_matrix";
	public static final String sTreeOrderAttrName = "V_TreeOrder";
	/**
	 * The update and replace methods read this key and write its value into PLM_ExternalID.
	 */
	public static final String sTitleAttrName = "V_Name"; // Title
	/**
	 * The same literal is also written directly in the authoring code, so changing this constant
	 * alone does not change the attribute those methods write.
	 */
	public static final String sNameAttrName = "PLM_ExternalID"; // Name
	/**
	 * The description key equals the dictionary attribute name it is written to.
	 */
	public static final String sDescriptionAttrName = "V_description"; // Description
	public static final String sVersionCommentAttrName = "V_versionComment"; // Version Comment

	// Stamp information
	public static final String sPersistencyTypeAttrName = "TYPE";
	/**
	 * The constant name's spelling differs from the stamp key it holds, which reads
	 * INDIVIDUALSTAMP.
	 */
	public static final String sIndivuidualStampAttrName = "INDIVIDUALSTAMP";
	public static final String sBranchIdAttrName = "BRANCHID";
	public static final String sProjectionFilename = "PROJECTION_FILENAME";
	public static final String sHashCodeAttrName = "HASHCODE";
	public static final String sVisuHashCodeAttrName = "VISU_HASHCODE";
	/**
	 * As in the field name, the key keeps its own spelling, and code that looks it up must match
	 * it exactly.
	 */
	public static final String sNextAvalaibleRevisionLabelAttrName = "NEXTAVAILABLEREVISIONLABEL";
	public static final String sConsolidatedStampAttrName = "CONSOLIDATEDSTAMP";
	public static final String sAuthFileSizeAttrName = "AUTHFILESIZE";
	public static final String sVisuFileSizeAttrName = "VISUFILESIZE";
	public static final String sSymbolicTypeAttrName = "SYMBOLICTYPE";
	public static final String sCadExpositionAttrName = "CAD_EXPOSITION";
}
