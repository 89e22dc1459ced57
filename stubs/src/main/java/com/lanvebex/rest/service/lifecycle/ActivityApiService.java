// Stand-in for the platform's activity (history) service: reads the history entries of an object of
// the stand-in Database. An entry reads "<event> - user: <user> [time: <date>] [state: <state>]".
package com.lanvebex.rest.service.lifecycle;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.DbObject;

public class ActivityApiService {
	private static final Pattern USER = Pattern.compile("user: (\\S+)");
	private static final Pattern TIME = Pattern.compile("time: (.+?)(\\s+state:|$)");
	private static final Pattern STATE = Pattern.compile("state: (\\S+)");

	/** One history entry. */
	public static class singleHistoryParts {
		public String event = "";
		public String user = "";
		public String state = "";
		public String time = "";
	}

	/** The create entries and the promote entries into iState of the object, oldest first. */
	public static ArrayList<singleHistoryParts> findCreateAndReleaseHistory(Context iContext, String iPhysicalId, String iState) throws MatrixException {
		DbObject o = iContext.getDatabase().object(iPhysicalId);
		if (o == null)
			throw new MatrixException("Business object '" + iPhysicalId + "' does not exist");
		ArrayList<singleHistoryParts> lResult = new ArrayList<singleHistoryParts>();
		for (String lEntry : o.history) {
			singleHistoryParts lParts = new singleHistoryParts();
			int i = lEntry.indexOf(" - ");
			lParts.event = (i < 0 ? lEntry : lEntry.substring(0, i)).trim();
			lParts.user = find(USER, lEntry);
			lParts.time = find(TIME, lEntry);
			lParts.state = find(STATE, lEntry);
			if (lParts.event.equals("create") || lParts.event.equals("promote") && lParts.state.equals(iState))
				lResult.add(lParts);
		}
		return lResult;
	}

	private static String find(Pattern iPattern, String iEntry) {
		Matcher m = iPattern.matcher(iEntry);
		return m.find() ? m.group(1).trim() : "";
	}
}
