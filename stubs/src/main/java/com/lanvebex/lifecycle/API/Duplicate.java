// Stand-in for the platform's duplicate service: copies business objects of the stand-in Database under
// a new name, with their attributes, interfaces and from-side connections (to the same objects).
package com.lanvebex.lifecycle.API;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.lifecycle.implementations.duplicate.interfaces.IResultItem;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.ResultErrorItem;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.ResultItemType;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;

/**
 * Copies each listed object under a new name with its revision, then its from-side connections to
 * the same targets; an unknown id adds an error and the loop goes on. Options are never read.
 */
public class Duplicate {

	public static IDuplicateResult duplicateWithOptions(Context iContext, List<String> iPids, DuplicateOptions iOptions) {
		Database db = iContext.getDatabase();
		List<IResultItem> lItems = new ArrayList<IResultItem>();
		List<ResultErrorItem> lErrors = new ArrayList<ResultErrorItem>();
		for (String lPid : iPids) {
			DbObject o = db.object(lPid);
			if (o == null) {
				lErrors.add(new ResultErrorItem("No object " + lPid));
				continue;
			}
			DbObject lCopy = db.copy(o, db.newName(o.type), o.revision);
			lItems.add(new Item(ResultItemType.BO, o.physicalid, lCopy.physicalid));
			for (DbConnection c : db.connections(o, "*", true)) {
				DbConnection lConnection = db.connect(c.type, lCopy, db.object(c.to));
				lConnection.attributes.putAll(c.attributes);
				lItems.add(new Item(ResultItemType.REL, c.physicalid, lConnection.physicalid));
			}
		}
		return new IDuplicateResult() {
			public List<ResultErrorItem> getErrors() {
				return lErrors;
			}

			public List<IResultItem> getResult() {
				return lItems;
			}
		};
	}

	private static class Item implements IResultItem {
		private final ResultItemType type;
		private final String source;
		private final String target;

		Item(ResultItemType iType, String iSource, String iTarget) {
			type = iType;
			source = iSource;
			target = iTarget;
		}

		public ResultItemType getType() {
			return type;
		}

		public String getSourceID() {
			return source;
		}

		public String getTargetID() {
			return target;
		}
	}
}
