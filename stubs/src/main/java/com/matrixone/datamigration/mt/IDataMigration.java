// Stand-in for the platform's data-migration tool: a migration that the tool creates by its class name, then
// runs as init, supportMultiThreading, createObjectIterator, createObjectProcessor (each processor: init,
// process on each batch, close) and close.
package com.matrixone.datamigration.mt;

import java.util.Iterator;

import matrix.db.Context;

public interface IDataMigration<T> {
	void init(Context iContext, MTParameters iParameters, String[] iArgs) throws Exception;

	void close(Context iContext, MTReporting iReporting) throws Exception;

	boolean supportMultiThreading();

	Iterator<T> createObjectIterator(Context iContext) throws Exception;

	IDataMigrationProcessor<T> createObjectProcessor();
}
