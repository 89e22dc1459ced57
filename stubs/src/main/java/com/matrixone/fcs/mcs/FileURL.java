// Stand-in for the platform's file URL service. The file server is not rebuilt: the URL of an object's
// file in a format is built from the object's id, the format and the file name found in the stand-in
// Database, under the base URL of the system property "standin.fcs.url" (default http://localhost/fcs),
// and each request is recorded in the database ("fileURL").
package com.matrixone.fcs.mcs;

import java.util.ArrayList;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.util.MatrixException;
import standin.DbFile;
import standin.DbObject;

public class FileURL {

	public static String[] getFileURLs(Context iContext, String iFormat, ArrayList<BusinessObjectProxy> iObjects, FileURLDefaultPolicy iPolicy) throws MatrixException {
		String[] lURLs = new String[iObjects.size()];
		for (int i = 0; i < lURLs.length; i++) {
			BusinessObjectProxy p = iObjects.get(i);
			DbObject o = iContext.getDatabase().object(p.getId());
			if (o == null)
				throw new MatrixException("Business object '" + p.getId() + "' does not exist");
			DbFile lFile = null;
			for (DbFile f : o.files)
				if (lFile == null && f.format.equals(iFormat))
					lFile = f;
			if (lFile == null)
				throw new MatrixException("No file of format " + iFormat + " in " + o);
			lURLs[i] = System.getProperty("standin.fcs.url", "http://localhost/fcs") + "/" + p.getUrlType() + "?domain=" + p.getDomain()
					+ "&bus=" + o.physicalid + "&format=" + iFormat + "&file=" + lFile.name;
			iContext.getDatabase().record("fileURL", "bus", o.physicalid, "format", iFormat, "url", lURLs[i]);
		}
		return lURLs;
	}
}
