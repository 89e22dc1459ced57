// Stand-in for the platform's StreamCommonCheckoutProvider. A stream of an object of the stand-in
// Database is one of its files: Visu the file of format "cgr", Linkable the one of format "FMTLINKABLE",
// Authoring its first other file. A checkout is recorded in the Database ("fcs.checkout"); its ticket
// names the object and file of each stream, and the file server (FcsClient) serves their content (the
// file's "content" property).
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.client.fcs.FcsClient;

import matrix.db.Context;
import standin.Database;
import standin.DbFile;
import standin.DbObject;

public class StreamCommonCheckoutProvider {

	/** The file of a stream kind (Authoring, Visu, Linkable) of an object, or null. */
	public static DbFile streamFile(DbObject o, String iKind) {
		for (DbFile f : o.files) {
			boolean lVisu = "cgr".equalsIgnoreCase(f.format), lLinkable = "FMTLINKABLE".equals(f.format);
			if ("Visu".equals(iKind) ? lVisu : "Linkable".equals(iKind) ? lLinkable : !lVisu && !lLinkable)
				return f;
		}
		return null;
	}

	public static IStreamCheckoutInfosBuilder getStreamCheckoutInfosBuilder() {
		return new IStreamCheckoutInfosBuilder() {
			public IStreamCheckoutInformations buildAuthoringStreamCheckoutInfo(INavBusObject iObject, String iCorrelationId) {
				return new Info(iObject, "Authoring", iCorrelationId);
			}

			public IStreamCheckoutInformations buildVisuStreamCheckoutInfo(INavBusObject iObject, String iCorrelationId) {
				return new Info(iObject, "Visu", iCorrelationId);
			}

			public IStreamCheckoutInformations buildLinkableStreamCheckoutInfo(INavBusObject iObject, String iCorrelationId) {
				return new Info(iObject, "Linkable", iCorrelationId);
			}
		};
	}

	/** A checkout request of one stream: an object, the kind of its stream (Authoring, Visu or Linkable) and the caller's correlation id. */
	private static class Info implements IStreamCheckoutInformations {
		final INavBusObject object;
		final String kind;
		final String correlationId;

		Info(INavBusObject iObject, String iKind, String iCorrelationId) {
			object = iObject;
			kind = iKind;
			correlationId = iCorrelationId;
		}
	}

	public static IStreamCommonCheckout getStreamCommonCheckout() {
		return (Context iContext, List<IStreamCheckoutInformations> iStreams, boolean iDownload) -> {
			Database db = iContext.getDatabase();
			Map<String, String> lNames = new LinkedHashMap<String, String>();
			Map<String, String> lContents = new LinkedHashMap<String, String>();
			List<String> lParts = new ArrayList<String>();
			for (IStreamCheckoutInformations lInfo : iStreams) {
				Info s = (Info) lInfo;
				String lPid = ((IOxIdentifiable) s.object).getOxid().getPhysicalid();
				DbObject o = db.object(lPid);
				DbFile f = o == null ? null : streamFile(o, s.kind);
				if (f == null)
					throw new Exception("No " + s.kind + " stream on " + lPid);
				lNames.put(s.correlationId, f.name);
				lContents.put(f.name, f.props.getOrDefault("content", ""));
				lParts.add(lPid + "/" + f.name);
			}
			String lTicket = String.join(";", lParts);
			String lFcsUrl = iContext.getSession().getHost() + "/fcs";
			FcsClient.serve(lTicket, lContents);
			db.record("fcs.checkout", "ticket", lTicket, "download", iDownload);
			return new ICommonCheckoutTicketData() {
				public String getTicket() {
					return lTicket;
				}

				public String getFcsUrl() {
					return lFcsUrl;
				}

				public String getProjectionFileName(String iCorrelationId) {
					return lNames.get(iCorrelationId);
				}
			};
		};
	}
}
