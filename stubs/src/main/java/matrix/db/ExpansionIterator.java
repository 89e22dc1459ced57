// Stand-in for the platform's ExpansionIterator: the connections met by expanding a business object of
// the stand-in Database, depth first, each object once.
package matrix.db;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.Mql;

public class ExpansionIterator implements Iterable<RelationshipWithSelect>, AutoCloseable {
	private final List<RelationshipWithSelect> result = new ArrayList<RelationshipWithSelect>();

	/**
	 * Every connection is gathered here, when the iterator is made, and pageSize is never read;
	 * the platform's iterator fetches them page by page as it is read.
	 */
	public ExpansionIterator(Database db, DbObject iRoot, ExpandParams iParams) {
		Set<String> lSeen = new HashSet<String>();
		lSeen.add(iRoot.physicalid);
		expand(db, iRoot, iParams, 1, lSeen);
	}

	private void expand(Database db, DbObject o, ExpandParams p, int iLevel, Set<String> iSeen) {
		if (p.recurse > 0 && iLevel > p.recurse)
			return;
		for (int lSide = 0; lSide < 2; lSide++) {
			boolean lFrom = lSide == 0;
			if (lFrom ? !p.getFrom : !p.getTo)
				continue;
			for (DbConnection c : db.connections(o, p.relPattern, lFrom)) {
				DbObject lTarget = db.object(lFrom ? c.to : c.from);
				if (lTarget == null || !db.typeMatches(p.typePattern, lTarget.type) || !p.objWhere.trim().isEmpty() && !Mql.where(db, lTarget, p.objWhere)
						|| !p.relWhere.trim().isEmpty() && !Mql.where(db, c, p.relWhere))
					continue;
				if (p.limit > 0 && result.size() >= p.limit)
					return;
				result.add(new RelationshipWithSelect(db, c, lTarget, p.relSelects, p.busSelects));
				if (iSeen.add(lTarget.physicalid))
					expand(db, lTarget, p, iLevel + 1, iSeen);
			}
		}
	}

	private Iterator<RelationshipWithSelect> cursor;

	public boolean hasNext() {
		if (cursor == null)
			cursor = result.iterator();
		return cursor.hasNext();
	}

	public RelationshipWithSelect next() {
		hasNext();
		return cursor.next();
	}

	@Override
	public Iterator<RelationshipWithSelect> iterator() {
		return result.iterator();
	}

	/**
	 * This stub does nothing here, unlike the platform's close, which releases the expansion held
	 * on the server.
	 */
	@Override
	public void close() {
	}
}
