// Stand-in for the platform's ownership service: moves business objects of the stand-in Database to
// another collaborative space (project) and organization.
package com.lanvebex.basicServicesClasses;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import standin.Database;
import standin.DbObject;

public class TOSServiceImplementation {

	/** Sets project iTo (and organization iOrganization when given) on each object; an unknown id is added to oErrors. */
	public static void updateOwner_CAA(Context iContext, List<String> iPids, String iFrom, String iTo, String iOrganization, ArrayList<String> oErrors) {
		Database db = iContext.getDatabase();
		for (String lPid : iPids) {
			DbObject o = db.object(lPid);
			if (o == null) {
				oErrors.add("No object " + lPid);
				continue;
			}
			o.project = iTo;
			if (iOrganization != null && !iOrganization.isEmpty())
				o.organization = iOrganization;
			db.modified(o, "project " + iTo);
		}
	}
}
