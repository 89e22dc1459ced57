// Stand-in for the platform's data-migration tool: the worker that the tool hands each batch of objects to.
package com.matrixone.datamigration.mt;

import java.util.List;

import matrix.db.Context;

public interface IDataMigrationProcessor<T> {
	void init(Context iContext) throws Exception;

	void process(Context iContext, List<T> iBatch) throws Exception;

	void close(Context iContext) throws Exception;
}
