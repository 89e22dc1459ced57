// Stand-in for the platform's versioning factory. Its services work on the stand-in Database: the next
// version code of an object is the revision after the last one of its family in its policy's sequence,
// and an object is the last version when no revision of its family follows it. Adding a version creates
// the new object: a STUDY branch "<revision>.<n>", a NEW copy under a new name keeping the logical id
// and the connections asked for, an IMPORT version with the given order and code, else (LAST) the next
// revision of the family.
package com.lanvebex.enovia.versioning.factory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestLastVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestVersionInformation;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.DbPolicy;

public class VersioningFactory {

	public static IVersioningServices getVersioningServices() throws ENOVersioningException {
		return new Services();
	}

	private static class Request implements IRequestAddVersion, IRequestVersionInformation, IRequestLastVersion {
		private final String physicalId;
		private final Object relation;
		private String newVersionCode;
		private String newVersionId;
		private Set<String> relsToDuplicate = new HashSet<String>();
		private Integer importOrder;
		private String errorMessage = "";
		private boolean lastVersion;

		Request(String iPhysicalId) {
			this(iPhysicalId, null);
		}

		Request(String iPhysicalId, Object iRelation) {
			physicalId = iPhysicalId;
			relation = iRelation;
		}

		/** A business object version ('B'): the stand-in versions no connection. */
		public char getType() {
			return 'B';
		}

		public String getNewVersionId() {
			return newVersionId;
		}

		public void setRelsToDuplicate(Set<String> iRelIds, Set<String> iRelIdsToKeep) {
			relsToDuplicate = iRelIds;
		}

		public void setImportOrder(int iOrder) {
			importOrder = iOrder;
		}

		public void setNewVersionCode(String iCode) {
			newVersionCode = iCode;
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

		public IRequestAddVersion newRequestAddVersion(String iPhysicalId, String iTechLabel, Map<String, ?> iRelations) {
			return new Request(iPhysicalId, iRelations == null ? null : iRelations.get(iPhysicalId));
		}

		public void addVersions(Context iContext, ENOVersioningOptions iOptions, int iFlags, Map<String, IRequestAddVersion> iRequests) throws ENOVersioningException {
			addVersions(iContext, iOptions, iRequests);
		}

		/** Creates the new version of each request's object and sets its id on the request. */
		public void addVersions(Context iContext, ENOVersioningOptions iOptions, Map<String, IRequestAddVersion> iRequests) throws ENOVersioningException {
			Database db = iContext.getDatabase();
			String lPrefix = iOptions == null || iOptions.getPrefix() == null ? "" : iOptions.getPrefix();
			for (IRequestAddVersion r : iRequests.values()) {
				Request lRequest = (Request) r;
				DbObject o = db.object(lRequest.physicalId);
				if (o == null)
					throw new ENOVersioningException("No object " + lRequest.physicalId);
				DbObject n;
				if (lRequest.relation == ENOVersioningSemanticRelationType.NEW) {
					n = db.copy(o, db.newName(o.type), o.revision);
					for (DbConnection c : db.connections(o, "*", true))
						if (lRequest.relsToDuplicate.contains(c.physicalid))
							db.connect(c.type, n, db.object(c.to)).attributes.putAll(c.attributes);
				} else {
					String lCode = lRequest.newVersionCode;
					if (lRequest.relation == ENOVersioningSemanticRelationType.STUDY)
						for (int i = 1; lCode == null || db.object(o.type, o.name, lCode) != null; i++)
							lCode = o.revision + "." + i;
					if (lCode == null) {
						List<DbObject> lFamily = db.revisions(o);
						DbPolicy lPolicy = db.policies.get(o.policy);
						lCode = lPolicy == null ? null : lPolicy.nextRevision(lFamily.get(lFamily.size() - 1).revision);
					}
					if (lCode == null || db.object(o.type, o.name, lPrefix + lCode) != null)
						throw new ENOVersioningException("No new version code for " + o + ": " + lCode);
					n = db.copy(o, o.name, lPrefix + lCode);
					n.props.put("versionid", n.physicalid);
					if (lRequest.importOrder != null)
						n.props.put("majororder", String.valueOf(lRequest.importOrder));
				}
				o.history.add("add version " + n.revision + " - user: " + iContext.getUser());
				lRequest.newVersionCode = n.revision;
				lRequest.newVersionId = n.physicalid;
			}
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
