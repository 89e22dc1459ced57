package com.lanvebex.enopsu.xcad.migration;

import com.matrixone.datamigration.mt.IDataMigration;
import com.matrixone.datamigration.mt.IDataMigrationProcessor;
import com.matrixone.datamigration.mt.MTParameters;
import com.matrixone.datamigration.mt.MTReporting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import standin.Database;

/**
 * Plays the platform's data-migration tool on the tests' database: creates the migration by its class name,
 * then init, supportMultiThreading, createObjectIterator, createObjectProcessor (two workers when the
 * migration supports it), each processor's init, process on each batch of two objects, close, and the
 * migration's close.
 */
class MigrationTool
{
	static Context openContext()
	{
		return new Context(Database.loadResource("migrationdb.json"));
	}

	/** Runs the migration; returns the number of objects handed to the processors. */
	@SuppressWarnings("unchecked")
	static int run(Context iContext, Class<?> iMigrationClass) throws Exception
	{
		IDataMigration<BusinessObjectWithSelect> lMigration = (IDataMigration<BusinessObjectWithSelect>) iMigrationClass.getDeclaredConstructor().newInstance();
		lMigration.init(iContext, new MTParameters(), new String[0]);
		int lNbWorkers = lMigration.supportMultiThreading() ? 2 : 1;
		Iterator<BusinessObjectWithSelect> lObjects = lMigration.createObjectIterator(iContext);
		List<IDataMigrationProcessor<BusinessObjectWithSelect>> lProcessors = new ArrayList<>();
		for (int i = 0; i < lNbWorkers; i++) {
			lProcessors.add(lMigration.createObjectProcessor());
			lProcessors.get(i).init(iContext);
		}
		int lNbObjects = 0;
		List<BusinessObjectWithSelect> lBatch = new ArrayList<>();
		while (lObjects.hasNext()) {
			lBatch.add(lObjects.next());
			if (lBatch.size() == 2 || !lObjects.hasNext()) {
				lProcessors.get(lNbObjects / 2 % lNbWorkers).process(iContext, lBatch);
				lNbObjects += lBatch.size();
				lBatch = new ArrayList<>();
			}
		}
		for (IDataMigrationProcessor<BusinessObjectWithSelect> lProcessor : lProcessors)
			lProcessor.close(iContext);
		lMigration.close(iContext, new MTReporting());
		return lNbObjects;
	}
}
