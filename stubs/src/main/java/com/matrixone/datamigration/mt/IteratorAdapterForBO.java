// Stand-in for the platform's data-migration tool: the objects of a query as the tool iterates them. A null
// query iterator (a query that failed) iterates nothing; the query iterator is closed once it is used up.
package com.matrixone.datamigration.mt;

import java.util.Iterator;
import java.util.NoSuchElementException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.QueryIterator;

public class IteratorAdapterForBO implements Iterator<BusinessObjectWithSelect> {
	private QueryIterator mIterator;

	public IteratorAdapterForBO(QueryIterator iIterator) {
		mIterator = iIterator;
	}

	@Override
	public boolean hasNext() {
		if (mIterator == null)
			return false;
		if (mIterator.hasNext())
			return true;
		mIterator.close();
		mIterator = null;
		return false;
	}

	@Override
	public BusinessObjectWithSelect next() {
		if (!hasNext())
			throw new NoSuchElementException();
		return mIterator.next();
	}
}
