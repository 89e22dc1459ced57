/*
 * Extends the navigation services with XCAD queries on dependency links, families, structure
 * update operations, file checkout, templates, derived outputs and synchronisation checks. Like
 * the base interface, most calls take a context first and work in bulk on component ids.
 * ENOXBaseType, ENOXRelationType, ENOXType and ENOXTicketInformation define no equals or hashCode.
 * Wherever they are used as map keys or set members, lookups therefore match only the same
 * instance.
 */
package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXOperationXCAD;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXBaseType;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationType;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXTicketInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Navigation services on XCAD data (CAD structures, their mapping, files, families, templates
 * and synchronisation), on top of the navigation services.
 */
public interface IENOXXCADNavigationServices extends IENOXNavigationServices {

	/**
	 * The result nests four levels: a component id, then a second component id, then an object id,
	 * then properties keyed by string. Each ENOXRelationType to follow also carries its
	 * reverse-navigation flag.
	 */
	public Map<IENOXComponentId, Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>> completeDependencyLinks(IENOXContext ctx,
			List<IENOXComponentId> pointingObjects, List<ENOXRelationType> linksType) throws Exception;

	public Set<IENOXComponentId> getXCADFamilyItems(IENOXContext ctx, IENOXComponentId familyRootId) throws Exception;

	public IENOXComponentId getXCADFamilyActiveItem(IENOXContext ctx, IENOXComponentId familyRootId) throws Exception;

	public IENOXComponentId getXCADFamily(IENOXContext ctx, IENOXComponentId itemId) throws Exception;

	public boolean isFamilyStable(IENOXContext iContext, IENOXComponentId iFamilyItem) throws Exception;

	/**
	 * Unlike the other family methods, this one works on a String id and an untyped Object
	 * context.
	 */
	public String getFamilyFromItem(Object iContext, String iId) throws Exception;

	public List<IENOXOperationXCAD> getOperationsToUpdateXCADStructure(IENOXContext enoContext, IENOXComponentId idPhysicalCADStructure,
			Map<String, IENOXComponentId> mapLogicalToPhysical, Map<String, IENOXInstanceId> mapLogicalInstanceIdToPhysicalInstanceId,
			IENOXComponentId rootMultipleIds) throws Exception;

	/**
	 * This is the bulk form of the single-structure method above, and its result maps each parent
	 * component id to its list of operations.
	 */
	public Map<IENOXComponentId, List<IENOXOperationXCAD>> getOperationsToUpdateXCADStructures(IENOXContext context,
			Map<IENOXComponentId, Map<String, Map<String, Object>>> iInstancesPerParentComponentId,
			Map<IENOXComponentId, IENOXComponentId> iMappingComponentIdPerParentComponentId,
			Map<IENOXComponentId, String> iMappingComponentIdWithConsolidatedStamp,
			Map<IENOXComponentId, List<List<IENOXObjectId>>> iPathsPerParentForGettingOperations) throws Exception;

	public Map<IENOXComponentId, Boolean> compareConsolidatedStampWithPathsandReturnDiffInfo(IENOXContext context,
			Map<IENOXComponentId, List<List<IENOXObjectId>>> pathsPerComponent, Map<IENOXComponentId, IENOXComponentId> mappingComponentIds,
			Map<IENOXComponentId, String> consolidatedStamps) throws Exception;

	public String getXCADAuthoringFileName(IENOXContext iContext, IENOXComponentId iXCADComponentId) throws Exception;

	/**
	 * Results are grouped by ENOXTicketInformation, which compares by identity. Two ticket objects
	 * with equal strings therefore stay two separate keys.
	 */
	public Map<ENOXTicketInformation, List<ENOXStreamInformation>> checkOutXCADFilesForMultipleTickets(IENOXContext iContext,
			Map<IENOXComponentId, List<ENOXStreamInformation>> iComponentIdToStreamsMap, boolean download) throws Exception;

	public Map<ENOXTicketInformation, List<ENOXStreamInformation>> getCheckoutTicketForBPSDocuments(IENOXContext iContext,
			List<IENOXComponentId> iBPSDocumentIds, boolean hasWriteAccess) throws Exception;

	public void retrieveStreamAttributes(IENOXContext iEnoxContext, Map<String, ENOXStreamInformation> mmStreamInformations) throws Exception;

	public Map<IENOXComponentId, List<ENOXStreamInformation>> retrieveAllStreamAttributes(IENOXContext iEnoxContext,
			Map<String, List<IENOXComponentId>> data) throws Exception;

	public Map<IENOXComponentId, List<IENOXComponentId>> getXCADECs(Object context, List<IENOXComponentId> products) throws Exception;

	public Map<IENOXComponentId, Boolean> isEC(Object context, List<IENOXComponentId> components) throws Exception;

	public Boolean checkXCADAggregationRules(IENOXContext context, Set<IENOXComponentId> components) throws Exception;

	/**
	 * Starting components come grouped by ENOXBaseType. Because the base type, relation type and
	 * ENOX type classes compare by identity, the type objects passed in must be the same instances
	 * that the implementation matches against.
	 */
	public IENOXExpandResult completeBasedOnXCADGenericType(IENOXContext iContext,
			Map<ENOXBaseType, Set<IENOXComponentId>> iStartingComponentIdentifierPerENOXBaseType, int iCompletionDepth,
			Set<ENOXRelationType> iLinkENOXTypesToNavigate, Set<ENOXType> iENOXTypesToNavigate) throws Exception;

	public Map<String, List<Map<String, String>>> getXCADTemplate(IENOXContext iContext, Set<String> iTypes) throws Exception;

	public Map<String, Map<String, List<Map<String, String>>>> getXCADTemplatePerCADOriginAndType(IENOXContext iContext,
			Map<String, List<String>> iCADOriginAndTypes, String cadOriginFilter) throws Exception;

	public Map<String, File> checkoutFilesFromTemplate(IENOXContext ctx, String BC, Set<String> typeForCheckout, String plmOriginForCheckout)
			throws Exception;

	public void getSettingsForSource(IENOXContext context, String iProductId, Map<String, String> iSettings) throws Exception;

	/**
	 * Unlike the other methods here, it declares matrix.util.MatrixException rather than
	 * Exception.
	 */
	public String getDerivedFormatRulesAsJson(Object iContext, String secondonldIdentifier, String iDescendantProjections)
			throws matrix.util.MatrixException;

	public Map<String, List<Map<String, List<Object>>>> getDerivedOutputAndJobStatus(Object iContext,
			Map<String, List<IENOXComponentId>> iPhysicalIdsComponent, boolean isRefresh) throws Exception;

	public Map<String, IENOXComponentId> getENOXComponentIdsFromImportIds(IENOXContext context, List<String> importIds, String importSource)
			throws Exception;

	/**
	 * The three synchronisation checks return different shapes: a flag for each component here, a
	 * list of instance ids for the paths check, and a list of component ids for the references
	 * check.
	 */
	public Map<IENOXComponentId, Boolean> isXCADComponentsSynchronizedWithStructure(IENOXContext ioContext,
			Set<IENOXComponentId> iComponentsIdToCheckSynchronizationStatus, String iXCADSynchroType) throws Exception;

	public List<IENOXInstanceId> isXCADInstancesSynchronized(IENOXContext context, List<List<IENOXObjectId>> paths) throws Exception;

	public List<IENOXComponentId> areXCADReferencesSynchronized(IENOXContext iContext, List<IENOXComponentId> iENOXCompIds, String iCADName)
			throws Exception;
}
