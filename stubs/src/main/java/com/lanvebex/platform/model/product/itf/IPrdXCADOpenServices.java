// Stand-in for the platform's IPrdXCADOpenServices: authoring file data of representations, occurrences,
// expands of a product structure and attribute reads on the stand-in Database.
package com.lanvebex.platform.model.product.itf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;

import matrix.db.Context;

public interface IPrdXCADOpenServices {
	/** For each key of iRepresentations: {"MD5": the md5 of its representation's file, "Filename": its name}. */
	HashMap<INavBusObject, HashMap<String, String>> getXCADAuthoringFileMD5AndFilename(Context iContext, Map<?, ?> iRepresentations) throws CommonWebException;

	/** The objects along an occurrence (a root object, or connections from the root), leaf included. */
	List<INavBusObject> getPrefixFromOccurences(Context iContext, List<? extends INavBus> iOccurrence) throws Exception;

	INavBusObject getLeafNodeFromOccurences(Context iContext, List<? extends INavBus> iOccurrence) throws Exception;

	/** One tree a root: the paths of physical ids (object, connection, object, ...) that start from it, merged. */
	List<INavBusTree> createNavBusTreeListFromPidLists(Context iContext, List<List<String>> iPaths) throws Exception;

	/**
	 * What updating the CAD file of a mapping owner needs for the structure of a loaded root (the root and
	 * its loaded children), from the owner's XCAD mapping (standin.XCADMapping): a mapped object of the
	 * structure is NOOPERATION when its stamp is the one saved, else UPDATE; a mapped object gone from the
	 * Database is DELETE; a child of the structure that is not mapped is CREATE.
	 */
	List<IPrdXCADOperation> getOperationToUpdateXCADObject(Context iContext, INavBusObject iOwner, INavBusObject iRoot, boolean iAndChildren, boolean iInSession) throws Exception;

	/** The same, for each reference of each owner, on its structure (with its child instances when iAndChildren); keyed by reference. */
	Map<INavBusObject, List<IPrdXCADOperation>> getOperationsToUpdateXCADObjects(Context iContext, Map<INavBusObject, List<INavBusObject>> iReferencesPerOwner,
			boolean iAndChildren, boolean iInSession, Map<?, ?> iAttributesPerType, Map<String, Object> iHints) throws Exception;

	/** One tree a path of physical ids (object, connection, object, ...). */
	List<INavBusTree> createNavBusTreeListFromIdLists(Context iContext, List<List<String>> iPaths) throws Exception;

	Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> getNavBusPublicAttributesFromTypes(Context iContext, List<INavBus> iNavBuses,
			Map<IPLMDictionaryPublicClassItf, List<IPLMDictionaryPublicAttributeItf>> iAttributesPerClass) throws Exception;

	/** Expands the leaf of an occurrence down iLevel levels (0: all), keeping the objects that match iWhere. */
	INavBusTree expandXCADProductStructure(Context iContext, List<INavBus> iOccurrence, IExpandProfile iProfile, short iLevel, String iWhere, String iRelWhere,
			List<String> iReferenceTypes, List<String> iInstanceTypes) throws Exception;

	INavBusTree expandXCADProductStructure(Context iContext, List<? extends INavBus> iOccurrence, IExpandProfile iProfile, int iLevel) throws Exception;

	INavBusTree expandProductStructure(Context iContext, INavBusObject iRoot, List<INavBusObject> iPrefix, IExpandProfile iProfile) throws Exception;
}
