/*
 * Tests three data migrations run through MigrationTool on a database loaded from
 * migrationdb.json: import contexts of Inventor references, V5 stream descriptors, and Creo
 * item-shape stream descriptors. Each check reads object attributes after a run, and the count
 * returned by run is the number of objects handed to the processors. The two-run tests compare
 * history sizes to show that a second run changes nothing.
 */
package com.lanvebex.enopsu.xcad.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import standin.DbObject;

class DataMigrationsTest
{
	/**
	 * One context per test instance, so each test reloads the database and starts from unmigrated
	 * data.
	 */
	private final Context mContext = MigrationTool.openContext();

	private DbObject object(String iPhysicalId)
	{
		return mContext.getDatabase().object(iPhysicalId);
	}

	@Test
	void importContextOfInventorReferencesBecomesContentCenterOnce() throws Exception
	{
		// Only one object is selected: MPG-TOOLBOX changes from TOOLBOX to CONTENTCENTER, while
		// MPG-TOOLBOX-PRIV0 and MPG-OTHER keep their contexts.
		assertEquals(1, MigrationTool.run(mContext, ENOCCImportContextDataMigration.class));
		assertEquals("CONTENTCENTER", object("MPG-TOOLBOX").attribute("CATMpgReference.V_ContextName"));
		assertEquals("TOOLBOX", object("MPG-TOOLBOX-PRIV0").attribute("CATMpgReference.V_ContextName"));
		assertEquals("LIBRARY", object("MPG-OTHER").attribute("CATMpgReference.V_ContextName"));
		int lNbHistory = object("MPG-TOOLBOX").history.size();
		// The second run selects nothing, and the object's history doesn't grow.
		assertEquals(0, MigrationTool.run(mContext, ENOCCImportContextDataMigration.class));
		assertEquals(lNbHistory, object("MPG-TOOLBOX").history.size());
	}

	@Test
	void withoutInventorReferenceNoImportContextIsConverted() throws Exception
	{
		// With RepoPrivilege "0" on REF-INV, no object is selected and MPG-TOOLBOX keeps TOOLBOX.
		object("REF-INV").setAttribute("RepoPrivilege", "0");
		assertEquals(0, MigrationTool.run(mContext, ENOCCImportContextDataMigration.class));
		assertEquals("TOOLBOX", object("MPG-TOOLBOX").attribute("CATMpgReference.V_ContextName"));
	}

	@Test
	void v5StreamDescriptorsOfMatchingRepresentationsAreRewrittenOnce() throws Exception
	{
		assertEquals(1, MigrationTool.run(mContext, ENOCV5StreamDescriptorDataMigration.class));
		// Only V5-ANALYSIS gets CATV5ArchiveDocument; the drawing and the SOLIDWORKS catalog keep
		// CATNonCATIADocument.
		assertEquals("'CATV5ArchiveDocument','a.CATAnalysis','authoring'", object("V5-ANALYSIS").attribute("StreamDescriptors"));
		assertEquals("'CATNonCATIADocument','b.CATDrawing','authoring'", object("V5-DRAWING").attribute("StreamDescriptors"));
		assertEquals("'CATNonCATIADocument','c.sldlfp','authoring'", object("SW-CATALOG").attribute("StreamDescriptors"));
		int lNbHistory = object("V5-ANALYSIS").history.size();
		// Unlike the import-context migration, the second run still hands V5-ANALYSIS to a
		// processor, yet its history doesn't grow, so an object that was already rewritten is not
		// modified again.
		assertEquals(1, MigrationTool.run(mContext, ENOCV5StreamDescriptorDataMigration.class));
		assertEquals(lNbHistory, object("V5-ANALYSIS").history.size());
	}

	@Test
	void creoStreamDescriptorsOfItemShapesAreRewritten() throws Exception
	{
		assertEquals(1, MigrationTool.run(mContext, ENOXCADStreamDescriptorDataMigration.class));
		// SHAPE-ITEM gets "prt" as its first field, while SHAPE-PLAIN keeps "txt".
		assertEquals("'prt','dummy','a.prt','authoring'", object("SHAPE-ITEM").attribute("StreamDescriptors"));
		assertEquals("'txt','dummy','b.prt','authoring'", object("SHAPE-PLAIN").attribute("StreamDescriptors"));
	}
}
