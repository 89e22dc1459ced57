// Stand-in for the platform's QueryIterator: the results of a Query, one business object at a time.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class QueryIterator implements Iterator<BusinessObjectWithSelect>, Iterable<BusinessObjectWithSelect>, AutoCloseable {
	private final Iterator<BusinessObjectWithSelect> results;

	QueryIterator(List<BusinessObjectWithSelect> iResults) {
		results = iResults.iterator();
	}

	@Override
	public boolean hasNext() {
		return results.hasNext();
	}

	@Override
	public BusinessObjectWithSelect next() {
		return results.next();
	}

	@Override
	public Iterator<BusinessObjectWithSelect> iterator() {
		return this;
	}

	public void close() {
	}
}
