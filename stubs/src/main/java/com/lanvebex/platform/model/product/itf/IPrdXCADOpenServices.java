// Stand-in for the platform's IPrdXCADOpenServices: authoring file data of representations, occurrences,
// expands of a product structure and attribute reads on the stand-in Database.
package com.lanvebex.platform.model.product.itf;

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
	Map<Object, Map<String, String>> getXCADAuthoringFileMD5AndFilename(Context iContext, Map<?, ?> iRepresentations) throws CommonWebException;

	/** The objects along an occurrence (a root object, or connections from the root), leaf included. */
	List<INavBusObject> getPrefixFromOccurences(Context iContext, List<INavBus> iOccurrence) throws Exception;

	INavBusObject getLeafNodeFromOccurences(Context iContext, List<INavBus> iOccurrence) throws Exception;

	/** One tree a path of physical ids (object, connection, object, ...). */
	List<INavBusTree> createNavBusTreeListFromIdLists(Context iContext, List<List<String>> iPaths) throws Exception;

	Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> getNavBusPublicAttributesFromTypes(Context iContext, List<INavBus> iNavBuses,
			Map<IPLMDictionaryPublicClassItf, List<IPLMDictionaryPublicAttributeItf>> iAttributesPerClass) throws Exception;

	/** Expands the leaf of an occurrence down iLevel levels (0: all), keeping the objects that match iWhere. */
	INavBusTree expandXCADProductStructure(Context iContext, List<INavBus> iOccurrence, IExpandProfile iProfile, short iLevel, String iWhere, String iRelWhere,
			List<String> iReferenceTypes, List<String> iInstanceTypes) throws Exception;

	INavBusTree expandXCADProductStructure(Context iContext, List<INavBus> iOccurrence, IExpandProfile iProfile, int iLevel) throws Exception;

	INavBusTree expandProductStructure(Context iContext, INavBusObject iRoot, List<INavBusObject> iPrefix, IExpandProfile iProfile) throws Exception;
}
