/*
 * Static helpers that read and detach documents linked to components. The two read methods first
 * reject a null or empty selectable list. They then wrap each document id in a Dataobject inside
 * one Datacollection and call a method of the Document class, found by its name through
 * reflection. getBPSDocumentsFilesInfo returns whatever that call returns, while
 * getBPSDocumentsInfo returns the collection it passed in. disconnectAllBPSDocuments calls
 * Document directly: for each component it lists the related documents and detaches each one.
 * Every method casts the context to ENOPSUContext and works through its secondary context.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enovia.document.Document;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollections;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.Select;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The class <code>ENOPSUBPSDocumentUtils</code> is a set of utility methods used by BPS
 *
 */
public class ENOPSUBPSDocumentUtils {
	/**
	 * Shared by all the static methods; the entry messages name ENOPSUAuthoringServices rather
	 * than this class.
	 */
	private final static XLogger mLogger = XLoggerFactory.getXLogger(ENOPSUBPSDocumentUtils.class);

	/**
	 * Each Select pairs a result key, such as "fileMasterId", with the expression to evaluate; the
	 * final boolean is true for the two expressions that yield one value per file.
	 */
	public static final Select BPSDocUtils_SELECT_ID = new Select("physicalId", "physicalid", null, null, false);
	public static final Select BPSDocUtils_SELECT_FILE_MASTER_DOCUMENT_ID = new Select("fileMasterId", "last.to[Latest Version].from.physicalid", null, null, false);
	public static final Select BPSDocUtils_SELECT_DOCUMENT_FILES = new Select("fileNames", "format.file.name", null, null, true);
	public static final Select BPSDocUtils_SELECT_DOCUMENT_FILE_SIZES = new Select("fileSizes", "format.file.size", null, null, true);

	/**
	 * This method returns the file info of a set of documents.
	 * 
	 * @param iContext
	 *            the context
	 * @param iDocumentIds
	 *            A list of documents public identifiers
	 * @param iSelectableList
	 * 			  The {@code List} of requested selectables
	 * @throws exception
	 *             if something goes wrong
	 */
	public static Datacollections getBPSDocumentsFilesInfo(final IENOXContext iContext, List<String> iDocumentIds, List<Selectable> iSelectableList) throws Exception {
		mLogger.debug("#### Entering ENOPSUAuthoringServices::getBPSDocumentsFilesInfo ...");
		mLogger.debug("Requested DocumentIds : " + iDocumentIds);
		mLogger.debug("Requested Selectables : " + iSelectableList);

		// Checked before the try block, so this exception is not printed by the catch below.
		if(null == iSelectableList || iSelectableList.isEmpty())
			throw new Exception("iSelectableList is null or empty.");
		
		Datacollections lReturnedCollections = null;
		try {
			// Adds to the caller's own list, so the list grows by one on every call; passing the
			// same list twice sends the file master select twice.
			iSelectableList.add(BPSDocUtils_SELECT_FILE_MASTER_DOCUMENT_ID);
			Datacollection lFileDocCollection = new Datacollection();
			// Each Dataobject carries only an id, and the documents keep the order of
			// iDocumentIds; a null iDocumentIds throws here.
			for (String lDocId : iDocumentIds) {
				Dataobject lDocDObj = new Dataobject();
				lDocDObj.setId(lDocId);
				lFileDocCollection.getDataobjects().add(lDocDObj);
			}
			Class<?> lDocClass = Class.forName("com.lanvebex.enovia.document.Document");
			// Needs a no-argument constructor; the method is then invoked on this new instance.
			Object lDocObjectClass = lDocClass.newInstance();
			String lMethodName = "getDocumentFilesInfo";
			// Arguments in call order: secondary context, id collection, null, selectables. A
			// context that is not an ENOPSUContext fails this cast with a ClassCastException.
			Object[] lParams = {((ENOPSUContext) iContext).getSecondaryContext(), lFileDocCollection, null, iSelectableList};
			// Only the first declared method with a matching name is called, whatever its
			// parameter list. If none matches, the method returns null.
			for (Method lMethod : lDocClass.getDeclaredMethods()) {
				if (lMethod.getName().equals(lMethodName)) {
					// Lets the reflective call reach the method even when it is not public.
					lMethod.setAccessible(true);
					mLogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocClass.getName());
					lReturnedCollections = (Datacollections) lMethod.invoke(lDocObjectClass, lParams);
					break;
				}
			}
			mLogger.debug("Before returning. lReturnedCollections : " + lReturnedCollections);
		} catch (Exception iEx) {
			iEx.printStackTrace();
			throw iEx;
		}
		return lReturnedCollections;
	}

	/**
	 * This method returns the info of a set of documents.
	 * 
	 * @param iContext
	 *            the context
	 * @param iDocumentIds
	 *            A list of documents public identifiers
	 * @param iSelectableList
	 * 			  The {@code List} of requested selectables
	 * @throws exception
	 *             if something goes wrong
	 */
	public static Datacollection getBPSDocumentsInfo(final IENOXContext iContext, List<String> iDocumentIds, List<Selectable> iSelectableList) throws Exception {
		mLogger.debug("#### Entering ENOPSUAuthoringServices::getBPSDocumentsInfo ...");
		mLogger.debug("Requested DocumentIds : " + iDocumentIds);
		mLogger.debug("Requested Selectables : " + iSelectableList);

		if(null == iSelectableList || iSelectableList.isEmpty())
			throw new Exception("iSelectableList is null or empty.");

		Datacollection lFileDocCollection = new Datacollection();
		try {
			for (String lDocId : iDocumentIds) {
				Dataobject lDocDObj = new Dataobject();
				lDocDObj.setId(lDocId);
				lFileDocCollection.getDataobjects().add(lDocDObj);
			}
			Class<?> lDocClass = Class.forName("com.lanvebex.enovia.document.Document");
			Object lDocObjectClass = lDocClass.newInstance();
			// Unlike the file variant, this one adds no file master select and takes no null
			// argument, so three arguments are passed.
			String lMethodName = "getDocumentInfo";
			Object[] lParams = {((ENOPSUContext) iContext).getSecondaryContext(), lFileDocCollection, iSelectableList};
			for (Method lMethod : lDocClass.getDeclaredMethods()) {
				if (lMethod.getName().equals(lMethodName)) {
					lMethod.setAccessible(true);
					mLogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocClass.getName());
					// The return value is dropped; the caller gets back the same
					// lFileDocCollection, holding whatever the invoked method wrote into it.
					lMethod.invoke(lDocObjectClass, lParams);
					break;
				}
			}
			mLogger.debug("Before returning. lFileDocCollection : " + lFileDocCollection);
		} catch (Exception iEx) {
			iEx.printStackTrace();
			throw iEx;
		}
		return lFileDocCollection;
	}

	/**
	 * This method disconnects all related BPSSpecificationDocuments from each of the given components
	 * 
	 * @param iContext
	 *            the context
	 * @param iCompIdsList
	 *            A set of Component Ids
	 * @throws exception
	 *             if something goes wrong
	 */
	public static void disconnectAllBPSDocuments(final IENOXContext iContext, Set<IENOXComponentId> iCompIdsList) throws Exception {
		mLogger.debug("#### Entering ENOPSUAuthoringServices::disconnectAllBPSDocuments ...");
		mLogger.debug("Father ComponentIds : " + iCompIdsList);

		// The relationship name comes from a constant declared as a type name, and the lookup and
		// the detach below both use it.
		String lRelName = ENOPSUDeclarations.OOTB_TYPE_BPSSPECIFICATIONDOCUMENT;
		Context lContext = ((ENOPSUContext) iContext).getSecondaryContext();
		for (IENOXComponentId lCompId : iCompIdsList) {
			String lId = lCompId.getPublicId();
			List<Select> lSelectList = new ArrayList<Select>();
			lSelectList.add(Document.SELECT_ID);
			// Direction "from" follows the relationship out of the component; the same direction
			// is given to disconnectFromParent so the same links are removed.
			Datacollection lDataCollection = Document.getRelatedDocuments(lContext, lId, lRelName, "from", lSelectList);
			for (Dataobject lDataObject : lDataCollection.getDataobjects()) {
				// Reads the id under the select's name, so this key must match the select placed
				// in lSelectList.
				String lChildId = (String) lDataObject.getDataelements().get(Document.SELECT_ID.getName());
				mLogger.debug("Disconnect : " + lChildId + ", from : " + lId);
				Document.disconnectFromParent(lContext, lChildId, lId, lRelName, "from");
			}
		}
	}
}
