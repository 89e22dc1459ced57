// Stand-in for the platform's stream information services on the stand-in Database: the streams of an
// object are its files; its visualization stream is its file of format "cgr", its linkable stream its file
// of format "FMTLINKABLE", its master stream its first other file; the late type of a stream is the
// extension of its file name (see IStreamInformation). The streams of the derived outputs of an object are
// the files of the objects its "DerivedOutputRelationship" connections lead to. A stream's URL is built
// by the file server stand-in (FileURL).
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationDerivedOutput;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.IStreamInformationServices;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.fcs.mcs.FileURL;
import com.matrixone.fcs.mcs.FileURLDefaultPolicy;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbFile;
import standin.DbObject;

public class StreamInformationServices implements IStreamInformationServices {

	static class Stream implements IStreamInformation {
		final String physicalId;
		final DbFile file;

		Stream(String iPhysicalId, DbFile iFile) {
			physicalId = iPhysicalId;
			file = iFile;
		}

		public String getLateType() {
			return getPersistencyType().toLowerCase();
		}

		public String getPersistencyName() {
			int i = file.name.lastIndexOf('.');
			return i < 0 ? file.name : file.name.substring(0, i);
		}

		public String getPersistencyType() {
			int i = file.name.lastIndexOf('.');
			return i < 0 ? "" : file.name.substring(i + 1);
		}

		public Long getFileSize() {
			return file.size;
		}

		public String getMD5() {
			return file.props.get("md5");
		}

		public Boolean getSynchronizationStatus() {
			return !"false".equalsIgnoreCase(file.props.get("isSync"));
		}

		public Boolean isV5() {
			return "true".equalsIgnoreCase(file.props.get("isV5"));
		}
	}

	static class DerivedStream extends Stream implements IStreamInformationDerivedOutput {
		DerivedStream(String iPhysicalId, DbFile iFile) {
			super(iPhysicalId, iFile);
		}

		@Override
		public String getPersistencyName() {
			return file.name;
		}

		public String getFormat() {
			return file.format;
		}

		public Set<DerivedOutputAttribute> getAttributes() {
			Set<DerivedOutputAttribute> lAttributes = new LinkedHashSet<DerivedOutputAttribute>();
			for (Map.Entry<String, String> e : file.props.entrySet())
				lAttributes.add(new DerivedOutputAttribute(e.getKey(), e.getValue()));
			return lAttributes;
		}
	}

	public Map<INavBusObject, IStreamInformationList> getStreamInformations(Context iContext, List<INavBusObject> iObjects) throws Exception {
		Map<INavBusObject, IStreamInformationList> lResult = new LinkedHashMap<INavBusObject, IStreamInformationList>();
		for (INavBusObject lObject : iObjects) {
			String lPid = ((IOxIdentifiable) lObject).getOxid().getPhysicalid();
			DbObject o = iContext.getDatabase().object(lPid);
			if (o == null)
				throw new Exception("No business object " + lPid);
			Stream lVisuStream = stream(lPid, o, "Visu"), lMasterStream = stream(lPid, o, "Authoring"), lLinkableStream = stream(lPid, o, "Linkable");
			lResult.put(lObject, new IStreamInformationList() {
				public IStreamInformation getVisuStream() {
					return lVisuStream;
				}

				public IStreamInformation getMasterStream() {
					return lMasterStream;
				}

				public IStreamInformation getLinkableStream() {
					return lLinkableStream;
				}
			});
		}
		return lResult;
	}

	/** The stream of a kind of an object (see StreamCommonCheckoutProvider.streamFile), or null. */
	private static Stream stream(String iPid, DbObject o, String iKind) {
		DbFile f = StreamCommonCheckoutProvider.streamFile(o, iKind);
		return f == null ? null : new Stream(iPid, f);
	}

	public Map<INavBusObject, List<IStreamInformationDerivedOutput>> getStreamInformationsForDerivedOutputs(Context iContext, List<INavBusObject> iObjects) throws Exception {
		Database db = iContext.getDatabase();
		Map<INavBusObject, List<IStreamInformationDerivedOutput>> lResult = new LinkedHashMap<INavBusObject, List<IStreamInformationDerivedOutput>>();
		for (INavBusObject lObject : iObjects) {
			String lPid = ((IOxIdentifiable) lObject).getOxid().getPhysicalid();
			DbObject o = db.object(lPid);
			if (o == null)
				throw new Exception("No business object " + lPid);
			List<IStreamInformationDerivedOutput> lStreams = new ArrayList<IStreamInformationDerivedOutput>();
			for (DbConnection c : db.connections(o, "DerivedOutputRelationship", true))
				for (DbFile f : db.object(c.to).files)
					lStreams.add(new DerivedStream(c.to, f));
			lResult.put(lObject, lStreams);
		}
		return lResult;
	}

	public Map<IStreamInformation, String> getURLsFromStreamInformations(Context iContext, List<IStreamInformation> iStreams) throws Exception {
		Map<IStreamInformation, String> lResult = new LinkedHashMap<IStreamInformation, String>();
		for (IStreamInformation s : iStreams) {
			Stream lStream = (Stream) s;
			ArrayList<BusinessObjectProxy> lProxy = new ArrayList<BusinessObjectProxy>();
			lProxy.add(new BusinessObjectProxy(lStream.physicalId, "", "checkout", false, false));
			lResult.put(s, FileURL.getFileURLs(iContext, lStream.file.format, lProxy, new FileURLDefaultPolicy())[0]);
		}
		return lResult;
	}
}
