// Stand-in for the platform's versioning factory. Its services work on the stand-in Database: the next
// version code of an object is the revision after the last one of its family in its policy's sequence,
// and an object is the last version when no revision of its family follows it.
package com.lanvebex.enovia.versioning.factory;

import java.util.List;
import java.util.Map;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestLastVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestVersionInformation;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import matrix.db.Context;
import standin.Database;
import standin.DbObject;
import standin.DbPolicy;

public class VersioningFactory {

	public static IVersioningServices getVersioningServices() {
		return new Services();
	}

	private static class Request implements IRequestAddVersion, IRequestVersionInformation, IRequestLastVersion {
		private final String physicalId;
		private String newVersionCode;
		private String errorMessage = "";
		private boolean lastVersion;

		Request(String iPhysicalId) {
			physicalId = iPhysicalId;
		}


		public String getNewVersionCode() {
			return newVersionCode;
		}

		public boolean isOKStatus() {
			return newVersionCode != null;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public boolean isLastVersion() {
			return lastVersion;
		}
	}

	private static class Services implements IVersioningServices {

		public IRequestAddVersion newRequestAddVersion(String iPhysicalId, String iTechLabel, Map<String, ENOVersioningSemanticRelationType> iRelations) {
			return new Request(iPhysicalId);
		}

		public void computeVersionNumbers(Context iContext, Map<String, IRequestAddVersion> iRequests) {
			Database db = iContext.getDatabase();
			for (IRequestAddVersion r : iRequests.values()) {
				Request lRequest = (Request) r;
				DbObject o = db.object(lRequest.physicalId);
				if (o == null) {
					lRequest.errorMessage = "No object " + lRequest.physicalId;
					continue;
				}
				List<DbObject> lFamily = db.revisions(o);
				String lLast = lFamily.get(lFamily.size() - 1).revision;
				DbPolicy lPolicy = db.policies.get(o.policy);
				lRequest.newVersionCode = lPolicy == null ? null : lPolicy.nextRevision(lLast);
				if (lRequest.newVersionCode == null)
					lRequest.errorMessage = "No revision after " + lLast + " in policy " + o.policy;
			}
		}

		public IRequestVersionInformation newRequestVersionInformation(String iPhysicalId) {
			return new Request(iPhysicalId);
		}

		public void getVersionsInformation(Context iContext, ENOVersioningOptions iOptions, Map<String, IRequestVersionInformation> iRequests) {
			Database db = iContext.getDatabase();
			for (IRequestVersionInformation r : iRequests.values()) {
				Request lRequest = (Request) r;
				DbObject o = db.object(lRequest.physicalId);
				if (o != null) {
					List<DbObject> lFamily = db.revisions(o);
					lRequest.lastVersion = lFamily.indexOf(o) == lFamily.size() - 1;
				}
			}
		}
	}
}
