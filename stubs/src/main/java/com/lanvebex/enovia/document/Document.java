// Stand-in for the platform's Document service: document data from the stand-in Database. The data
// elements of each data object are its selectables evaluated by standin.Selects (a list for a
// multi-valued selectable); related documents are those connected to a parent by a relationship, and a
// selectable of expression type REL is read on that relationship (a list, in the relationship elements).
// The files of a document are the objects that its "Latest Version" connections lead to, one a file (each
// holding that file): a file's document is read back through to[Latest Version].from.
// A download ticket names the documents' files; it is recorded in the Database ("fcs.document") and the
// file server (FcsClient) serves their content (the file's "content" property).
package com.lanvebex.enovia.document;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollections;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpressionType;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.Select;
import com.matrixone.client.fcs.FcsClient;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbConnection;
import standin.DbFile;
import standin.DbObject;
import standin.Selects;

public class Document {
	public static final Select SELECT_ID = new Select("id", "id", null, null, false);
	public static final Select SELECT_NAME = new Select("name", "name", null, null, false);
	public static final Select SELECT_TYPE = new Select("type", "type", null, null, false);
	public static final Select SELECT_REVISION = new Select("revision", "revision", null, null, false);
	public static final Select SELECT_TITLE = new Select("title", "attribute[Title]", null, null, false);
	public static final Select SELECT_DESCRIPTION = new Select("description", "description", null, null, false);

	public Document() {
	}

	/** Fills the data elements of each data object of the collection. */
	public void getDocumentInfo(Context iContext, Datacollection iCollection, List<? extends Selectable> iSelectables) throws MatrixException {
		for (Dataobject d : iCollection.getDataobjects())
			fill(iContext.getDatabase(), document(iContext, d.getId()), d, iSelectables);
	}

	/** One collection a document, holding its files with their data elements filled. */
	public Datacollections getDocumentFilesInfo(Context iContext, Datacollection iCollection, Object iOptions, List<? extends Selectable> iSelectables) throws MatrixException {
		Database db = iContext.getDatabase();
		Datacollections lResult = new Datacollections();
		for (Dataobject d : iCollection.getDataobjects()) {
			Datacollection lFiles = new Datacollection();
			for (DbConnection c : db.connections(document(iContext, d.getId()), "Latest Version", true)) {
				DbObject lFile = db.object(c.to);
				Dataobject lFileObject = new Dataobject();
				lFileObject.setId(lFile.id);
				fill(db, lFile, lFileObject, iSelectables);
				lFiles.getDataobjects().add(lFileObject);
			}
			lResult.getDatacollections().add(lFiles);
		}
		return lResult;
	}

	/** The documents connected to the parent by the relationship, the parent on iSide ("from" or "to"). */
	public static Datacollection getRelatedDocuments(Context iContext, String iParentId, String iRelationship, String iSide, List<? extends Selectable> iSelectables) throws MatrixException {
		Database db = iContext.getDatabase();
		DbObject lParent = document(iContext, iParentId);
		Datacollection lResult = new Datacollection();
		boolean lFrom = "from".equals(iSide);
		for (DbConnection c : db.connections(lParent, iRelationship, lFrom)) {
			DbObject lDocument = db.object(lFrom ? c.to : c.from);
			Dataobject d = new Dataobject();
			d.setId(lDocument.id);
			fill(db, lDocument, d, iSelectables);
			for (Selectable s : iSelectables)
				if (s instanceof Select && ((Select) s).getType() == ExpressionType.REL)
					d.getRelelements().put(s.getName(), new ArrayList<String>(Selects.eval(db, c, s.getExpression())));
			lResult.getDataobjects().add(d);
		}
		return lResult;
	}

	/** Removes the connections of the relationship between the parent (on iSide) and the child. */
	public static void disconnectFromParent(Context iContext, String iChildId, String iParentId, String iRelationship, String iSide) throws MatrixException {
		Database db = iContext.getDatabase();
		DbObject lParent = document(iContext, iParentId);
		DbObject lChild = document(iContext, iChildId);
		boolean lFrom = "from".equals(iSide);
		for (DbConnection c : db.connections(lParent, iRelationship, lFrom))
			if (lChild.physicalid.equals(lFrom ? c.to : c.from))
				db.disconnect(c);
	}

	/** A data object whose "ticketURL" is the file server's URL with the ticket of the documents' files. */
	public Dataobject requestDownloadTicket(Context iContext, Datacollection iCollection, String iHost, boolean iZip, Object iOptions, boolean iVersions,
			boolean iLocked, boolean iIncludeDerived, boolean iCheckAccess, boolean iCheckin) throws MatrixException {
		Map<String, String> lContents = new LinkedHashMap<String, String>();
		List<String> lParts = new ArrayList<String>();
		for (Dataobject d : iCollection.getDataobjects()) {
			DbObject o = document(iContext, d.getId());
			for (DbFile f : o.files) {
				lParts.add(o.physicalid + "/" + f.name);
				lContents.put(f.name, f.props.getOrDefault("content", ""));
			}
		}
		String lTicket = String.join(";", lParts);
		FcsClient.serve(lTicket, lContents);
		iContext.getDatabase().record("fcs.document", "ticket", lTicket);
		Dataobject lResult = new Dataobject();
		lResult.getDataelements().put("ticketURL", iHost + "/fcs?__fcs__jobTicket=" + URLEncoder.encode(lTicket, StandardCharsets.UTF_8));
		return lResult;
	}

	/** Reserves the document for the context's user, with the comment. */
	public static void reserveDocument(Context iContext, String iId, String iComment) throws MatrixException {
		String lError = iContext.getDatabase().reserve(iId, iContext.getUser(), true, iComment);
		if (lError != null)
			throw new MatrixException(lError);
	}

	public static void unreserveDocument(Context iContext, String iId) throws MatrixException {
		String lError = iContext.getDatabase().reserve(iId, iContext.getUser(), false, null);
		if (lError != null)
			throw new MatrixException(lError);
	}

	private static DbObject document(Context iContext, String iId) throws MatrixException {
		DbObject o = iContext.getDatabase().object(iId);
		if (o == null)
			throw new MatrixException("Object " + iId + " does not exist");
		return o;
	}

	private static void fill(Database db, DbObject o, Dataobject d, List<? extends Selectable> iSelectables) {
		for (Selectable s : iSelectables) {
			if (s instanceof Select && ((Select) s).getType() == ExpressionType.REL)
				continue;
			List<String> lValues = Selects.eval(db, o, s.getExpression());
			d.getDataelements().put(s.getName(), s.isMultiValue() ? lValues : lValues.isEmpty() ? "" : lValues.get(0));
		}
	}
}
