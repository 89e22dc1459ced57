// Stand-in for the platform's stream information services.
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IStreamInformationServices {
	Map<INavBusObject, IStreamInformationList> getStreamInformations(Context iContext, List<INavBusObject> iObjects) throws Exception;

	/** Each object → the streams of its derived outputs (see DerivedOutputManagementProvider). */
	Map<INavBusObject, List<IStreamInformationDerivedOutput>> getStreamInformationsForDerivedOutputs(Context iContext, List<INavBusObject> iObjects) throws Exception;

	/** The URL of each stream on the file server. */
	Map<IStreamInformation, String> getURLsFromStreamInformations(Context iContext, List<IStreamInformation> iStreams) throws Exception;
}
