// Stand-in for the platform's PLMQL result set: rows of column name → value, read one after the other.
package com.lanvebex.vplm.data;

import java.util.List;
import java.util.Map;

public class PLMxJResultSet {
	private final List<Map<String, Object>> rows;
	private int current = -1;

	public PLMxJResultSet(List<Map<String, Object>> iRows) {
		rows = iRows;
	}

	public int getTotalRows() {
		return rows.size();
	}

	public boolean next() {
		return ++current < rows.size();
	}

	public Object getRowValue(String iColumn) {
		return rows.get(current).get(iColumn);
	}
}
