// Stand-in for the platform's stream information services on the stand-in Database: the streams of an
// object are its files; its visualization stream is its file of format "cgr", its master stream its
// first other file; the late type of a stream is the extension of its file name. A stream's URL is built
// by the file server stand-in (FileURL).
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.IStreamInformationServices;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.fcs.mcs.FileURL;
import com.matrixone.fcs.mcs.FileURLDefaultPolicy;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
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
			int i = file.name.lastIndexOf('.');
			return i < 0 ? "" : file.name.substring(i + 1).toLowerCase();
		}
	}

	public Map<INavBusObject, IStreamInformationList> getStreamInformations(Context iContext, List<INavBusObject> iObjects) throws Exception {
		Map<INavBusObject, IStreamInformationList> lResult = new LinkedHashMap<INavBusObject, IStreamInformationList>();
		for (INavBusObject lObject : iObjects) {
			String lPid = ((IOxIdentifiable) lObject).getOxid().getPhysicalid();
			DbObject o = iContext.getDatabase().object(lPid);
			if (o == null)
				throw new Exception("No business object " + lPid);
			Stream lVisu = null, lMaster = null;
			for (DbFile f : o.files)
				if (f.format.equalsIgnoreCase("cgr") && lVisu == null)
					lVisu = new Stream(lPid, f);
				else if (!f.format.equalsIgnoreCase("cgr") && lMaster == null)
					lMaster = new Stream(lPid, f);
			Stream lVisuStream = lVisu, lMasterStream = lMaster;
			lResult.put(lObject, new IStreamInformationList() {
				public IStreamInformation getVisuStream() {
					return lVisuStream;
				}

				public IStreamInformation getMasterStream() {
					return lMasterStream;
				}
			});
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
