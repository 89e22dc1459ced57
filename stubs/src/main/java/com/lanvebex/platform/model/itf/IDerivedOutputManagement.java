// Stand-in for the platform's derived output management: the streams of the derived outputs of objects.
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IDerivedOutputManagement {
	/** Each stream of the objects' derived outputs → the state of the derived output that holds it. */
	Map<DerivedOutputStreamKey, String> getDerivedOutputStreamKeysAndStatus_bulk(Context iContext, List<INavBusObject> iObjects) throws Exception;

	/** A download ticket for the streams, their file names in the same order. */
	DownloadTicketData getDerivedOutputTicket(Context iContext, List<DerivedOutputStreamKey> iStreams) throws Exception;
}
