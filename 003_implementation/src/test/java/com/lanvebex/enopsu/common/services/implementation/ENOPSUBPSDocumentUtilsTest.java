/*
 * Checks the document helpers against an opened test host. It covers reading a document by
 * physical id with the id select, and reading the files attached to that document. It also checks
 * that disconnecting all documents from a component removes the link but not the document, and
 * that an empty selectable list is refused with a fixed message.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

class ENOPSUBPSDocumentUtilsTest {

	/**
	 * Wraps the selects in a mutable ArrayList rather than passing the unmodifiable List.of
	 * result. Called with no arguments, it gives the empty list that the last test expects to be
	 * rejected.
	 */
	static List<Selectable> selects(Selectable... iSelects) {
		return new ArrayList<Selectable>(List.of(iSelects));
	}

	@Test
	void documentsAndTheirFilesAreRead() throws Exception {
		TestHost h = TestHost.opened();
		Dataobject doc = ENOPSUBPSDocumentUtils.getBPSDocumentsInfo(h.enox, List.of("DOC1"), selects(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_ID)).getDataobjects().get(0);
		assertEquals("DOC1", doc.getDataelements().get("physicalId"));
		// File data comes back one level deeper than document data, as the first data object of
		// the first data collection. The file names are a list, and the master id points back at
		// DOC1.
		Dataobject files = ENOPSUBPSDocumentUtils.getBPSDocumentsFilesInfo(h.enox, List.of("DOC1"), selects(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILES))
				.getDatacollections().get(0).getDataobjects().get(0);
		assertEquals(List.of("spec1.pdf"), files.getDataelements().get("fileNames"));
		assertEquals("DOC1", files.getDataelements().get("fileMasterId"));
	}

	@Test
	void disconnectAllRemovesTheSpecificationDocuments() throws Exception {
		TestHost h = TestHost.opened();
		// Only the specification link SD1 should disappear; the document DOC1 it pointed to must
		// remain in the database.
		ENOPSUBPSDocumentUtils.disconnectAllBPSDocuments(h.enox, Set.of(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, "REF1")));
		assertNull(h.db.connection("SD1"));
		assertNotNull(h.db.object("DOC1"));
	}

	@Test
	void anEmptySelectableListIsRejected() throws Exception {
		TestHost h = TestHost.opened();
		// The check on the selectable list comes before any database read, so the message is the
		// same whatever ids are passed.
		assertEquals("iSelectableList is null or empty.", assertThrows(Exception.class, () -> ENOPSUBPSDocumentUtils.getBPSDocumentsInfo(h.enox, List.of("DOC1"), selects())).getMessage());
	}
}
