// Stand-in for the platform: the MQL interpreter behind matrix.db.MQLCommand and MqlUtil. It answers
// from the in-memory Database the command forms that the plug-in sends ($1..$n are replaced by the
// arguments, each as one word); any other form is an error, as is a dictionary select it does not know:
//   list page [PATTERN]                                   → matching page names, one a line
//   print page NAME [select content] [dump [SEP]]          → the content
//   modify page NAME content VALUE                         → stores the content of an existing page
//   temp query bus T N R [where EXPR] [select S...] [dump [SEP]]
//                                                         → one line a match: T SEP N SEP R SEP values...
//   print bus ID|T N R [select S...] [dump [SEP]]          → the values joined by SEP
//   print connection ID [select S...] [dump [SEP]]
//   list interface NAMES [select S...] [json|dump [SEP]]
//   print type NAME [select S...] [dump [SEP]]
//                                                         → dictionary selects: name, derived,
//                                                           allparents[P].<sel>, attribute[A].name/.type,
//                                                           property[P] (the type's key P, see Loader);
//                                                           json gives [{"name":N,"selectdata":{key:value}}]
//   list expression [PATTERN] / print expression NAME [select value] [dump]
// Selectables go through Selects; a WHERE expression is "SEL OP 'value'" terms (OP ==, !=, ~=, !~=, ~~,
// !~~) joined by && / and or || / or and grouped by parentheses, or a bare selectable that must be TRUE.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

public class Mql {

	public static class MqlError extends Exception {
		private static final long serialVersionUID = 1L;
		public MqlError(String iMessage) {
			super(iMessage);
		}
	}

	public static String execute(Database db, String iCommand, String... iArgs) throws MqlError {
		// A command may end with ";", which only ends it.
		List<String> w = words(iCommand.trim().replaceFirst(";$", ""), iArgs);
		if (w.size() < 2)
			throw new MqlError("Invalid command: " + iCommand);
		String lVerb = w.get(0).toLowerCase() + " " + (w.get(1).toLowerCase().equals("query") ? "query " + w.get(2).toLowerCase() : w.get(1).toLowerCase());
		switch (lVerb) {
		case "list page": return names(db.pages.keySet(), w.size() > 2 ? w.get(2) : "*");
		case "print page": return page(db, w);
		case "modify page": {
			int i = w.indexOf("content");
			if (!db.pages.containsKey(w.get(2)))
				throw new MqlError("Page '" + w.get(2) + "' does not exist");
			db.pages.put(w.get(2), i > 0 && i + 1 < w.size() ? w.get(i + 1) : db.pages.get(w.get(2)));
			return "";
		}
		case "temp query bus": return query(db, w);
		case "print bus": return printBus(db, w);
		case "print connection": {
			DbConnection c = db.connection(w.get(2));
			if (c == null)
				throw new MqlError("Connection '" + w.get(2) + "' does not exist");
			return output(db, c, w, 3, null);
		}
		case "list interface": return listDictionary(db, w);
		case "print type": {
			DbType t = db.types.get(w.get(2));
			if (t == null)
				throw new MqlError("Type '" + w.get(2) + "' does not exist");
			List<String[]> lValues = dictionarySelects(db, t, selects(w, 3));
			return join(lValues, separator(w), w.contains("dump"));
		}
		case "list expression": return names(db.expressions.keySet(), w.size() > 2 ? w.get(2) : "*");
		case "print expression": {
			if (!db.expressions.containsKey(w.get(2)))
				throw new MqlError("Expression '" + w.get(2) + "' does not exist");
			return db.expressions.get(w.get(2));
		}
		default:
			throw new MqlError("Command not supported by the stand-in: " + iCommand);
		}
	}

	/** The words of a command, quotes removed, with $n replaced by the n-th argument. */
	private static List<String> words(String iCommand, String... iArgs) {
		List<String> lWords = new ArrayList<String>();
		StringBuilder b = null;
		char lQuote = 0;
		for (char ch : (iCommand + " ").toCharArray()) {
			if (lQuote != 0) {
				if (ch == lQuote) {
					lQuote = 0;
				} else {
					b.append(ch);
				}
			} else if (ch == '\'' || ch == '"') {
				lQuote = ch;
				if (b == null)
					b = new StringBuilder();
			} else if (Character.isWhitespace(ch)) {
				if (b != null)
					lWords.add(b.toString());
				b = null;
			} else {
				if (b == null)
					b = new StringBuilder();
				b.append(ch);
			}
		}
		for (int i = 0; i < lWords.size(); i++) {
			String lWord = lWords.get(i);
			for (int n = iArgs == null ? 0 : iArgs.length; n >= 1; n--)
				lWord = lWord.replace("$" + n, iArgs[n - 1] == null ? "" : iArgs[n - 1]);
			lWords.set(i, lWord);
		}
		return lWords;
	}

	private static String names(Iterable<String> iNames, String iPattern) {
		List<String> lNames = new ArrayList<String>();
		for (String n : iNames)
			if (Database.matches(iPattern, n))
				lNames.add(n);
		return String.join("\n", lNames);
	}

	private static String page(Database db, List<String> w) throws MqlError {
		String lContent = db.pages.get(w.get(2));
		if (lContent == null)
			throw new MqlError("Page '" + w.get(2) + "' does not exist");
		return lContent;
	}

	private static String query(Database db, List<String> w) throws MqlError {
		if (w.size() < 6)
			throw new MqlError("temp query bus needs type, name and revision");
		String lWhere = null;
		for (int i = 6; i + 1 < w.size(); i++)
			if (w.get(i).equalsIgnoreCase("where"))
				lWhere = w.get(i + 1);
		List<String> lLines = new ArrayList<String>();
		for (DbObject o : db.query(w.get(3), w.get(4), w.get(5))) {
			if (lWhere != null && !where(db, o, lWhere))
				continue;
			lLines.add(output(db, o, w, 6, new String[] { o.type, o.name, o.revision }));
		}
		return String.join("\n", lLines);
	}

	private static String printBus(Database db, List<String> w) throws MqlError {
		int lEnd = 2;
		while (lEnd < w.size() && !w.get(lEnd).equalsIgnoreCase("select") && !w.get(lEnd).equalsIgnoreCase("dump"))
			lEnd++;
		DbObject o = lEnd - 2 >= 3 ? db.object(w.get(2), w.get(3), w.get(4)) : db.object(w.get(2));
		if (o == null)
			throw new MqlError("Business object '" + String.join(" ", w.subList(2, lEnd)) + "' does not exist");
		return output(db, o, w, lEnd, null);
	}

	/** The selects after "select" (from word iFrom on) up to "dump", "json", "where" or the end. */
	private static List<String> selects(List<String> w, int iFrom) {
		List<String> lSelects = new ArrayList<String>();
		int i = iFrom;
		while (i < w.size() && !w.get(i).equalsIgnoreCase("select"))
			i++;
		for (i++; i < w.size(); i++) {
			String s = w.get(i);
			if (s.equalsIgnoreCase("dump") || s.equalsIgnoreCase("json") || s.equalsIgnoreCase("where"))
				break;
			lSelects.add(s);
		}
		return lSelects;
	}

	private static String separator(List<String> w) {
		int i = w.indexOf("dump");
		return i >= 0 && i + 1 < w.size() ? w.get(i + 1) : ",";
	}

	/** The select values of one target: dumped as a line, or listed as "sel = value" lines. */
	private static String output(Database db, Object iTarget, List<String> w, int iFrom, String[] iHeading) {
		List<String[]> lValues = new ArrayList<String[]>();
		for (String s : selects(w, iFrom)) {
			List<String> lSelected = Selects.eval(db, iTarget, s);
			// A print leaves out a selectable without value (a query row keeps its column).
			if (iHeading == null && lSelected.isEmpty())
				continue;
			lValues.add(new String[] { s, String.join("\u0000", lSelected) });
		}
		boolean lDump = w.contains("dump");
		String lSeparator = separator(w);
		StringBuilder b = new StringBuilder();
		if (iHeading != null)
			b.append(lDump ? String.join(lSeparator, iHeading) : "businessobject " + String.join(" ", iHeading));
		String lValuesText = join(lValues, lSeparator, lDump);
		if (b.length() > 0 && !lValuesText.isEmpty())
			b.append(lDump ? lSeparator : "\n");
		return b.append(lValuesText).toString();
	}

	private static String join(List<String[]> iValues, String iSeparator, boolean iDump) {
		List<String> lParts = new ArrayList<String>();
		for (String[] v : iValues) {
			if (iDump) {
				lParts.add(v[1].replace("\u0000", iSeparator));
			} else {
				for (String lValue : v[1].split("\u0000", -1))
					lParts.add("    " + v[0] + " = " + lValue);
			}
		}
		return String.join(iDump ? iSeparator : "\n", lParts);
	}

	/** WHERE: terms joined by "||" or "or", then "&&" or "and", grouped by parentheses; a term is
	 *  SEL OP 'value' (OP ==, !=, ~= and ~~ match a pattern, !~= and !~~ do not) or a selectable that is TRUE. */
	public static boolean where(Database db, Object iTarget, String iExpression) {
		for (String lOr : splitTop(iExpression, "||", "or")) {
			boolean lAll = true;
			for (String lTerm : splitTop(lOr, "&&", "and"))
				lAll &= term(db, iTarget, lTerm.trim());
			if (lAll)
				return true;
		}
		return false;
	}

	/** The parts of iExpression between the symbol or word that stand outside quotes, brackets and parentheses. */
	private static List<String> splitTop(String iExpression, String iSymbol, String iWord) {
		List<String> lParts = new ArrayList<String>();
		int lDepth = 0, lStart = 0;
		char lQuote = 0;
		for (int i = 0; i < iExpression.length(); i++) {
			char ch = iExpression.charAt(i);
			if (lQuote != 0) {
				if (ch == lQuote)
					lQuote = 0;
			} else if (ch == '\'' || ch == '"') {
				lQuote = ch;
			} else if (ch == '(' || ch == '[') {
				lDepth++;
			} else if (ch == ')' || ch == ']') {
				lDepth--;
			} else if (lDepth == 0) {
				int lLength = iExpression.startsWith(iSymbol, i) ? iSymbol.length() : isWord(iExpression, i, iWord) ? iWord.length() : 0;
				if (lLength > 0) {
					lParts.add(iExpression.substring(lStart, i));
					lStart = i + lLength;
					i += lLength - 1;
				}
			}
		}
		lParts.add(iExpression.substring(lStart));
		return lParts;
	}

	private static boolean isWord(String s, int i, String iWord) {
		int lEnd = i + iWord.length();
		return s.regionMatches(true, i, iWord, 0, iWord.length()) && i > 0 && " )".indexOf(s.charAt(i - 1)) >= 0
				&& lEnd < s.length() && " (".indexOf(s.charAt(lEnd)) >= 0;
	}

	private static boolean term(Database db, Object iTarget, String iTerm) {
		if (iTerm.startsWith("(") && closing(iTerm, 0) == iTerm.length() - 1)
			return where(db, iTarget, iTerm.substring(1, iTerm.length() - 1));
		for (int i = 0; i < iTerm.length(); i++) {
			if (iTerm.charAt(i) == '[') {
				i = closing(iTerm, i);
				continue;
			}
			for (String lOp : new String[] { "!~~", "!~=", "~~", "~=", "==", "!=" }) {
				if (!iTerm.startsWith(lOp, i))
					continue;
				String lSelect = iTerm.substring(0, i).trim();
				String lValue = iTerm.substring(i + lOp.length()).trim().replaceAll("^['\"]|['\"]$", "");
				List<String> lValues = Selects.eval(db, iTarget, lSelect);
				boolean lFound = false;
				for (String v : lValues)
					lFound |= lOp.contains("~") ? Database.matches(lValue, v) : v.equals(lValue);
				if (lValues.isEmpty())
					lFound = lValue.isEmpty();
				return lOp.startsWith("!") ? !lFound : lFound;
			}
		}
		return Selects.eval(db, iTarget, iTerm).stream().anyMatch(v -> v.equalsIgnoreCase("TRUE"));
	}

	/** The index of the bracket or parenthesis that closes the one at iStart (the end of iText when none). */
	private static int closing(String iText, int iStart) {
		int lDepth = 0;
		for (int i = iStart; i < iText.length(); i++) {
			char ch = iText.charAt(i);
			if (ch == '(' || ch == '[')
				lDepth++;
			else if ((ch == ')' || ch == ']') && --lDepth == 0)
				return i;
		}
		return iText.length() - 1;
	}

	private static String listDictionary(Database db, List<String> w) throws MqlError {
		String lPattern = w.size() > 2 && !w.get(2).equalsIgnoreCase("select") ? w.get(2) : "*";
		List<String> lSelects = selects(w, 2);
		boolean lJson = w.contains("json");
		JsonArrayBuilder lArray = Json.createArrayBuilder();
		List<String> lLines = new ArrayList<String>();
		for (DbType t : db.interfaces.values()) {
			if (!Database.matches(lPattern, t.name))
				continue;
			List<String[]> lValues = dictionarySelects(db, t, lSelects);
			if (lJson) {
				JsonObjectBuilder lData = Json.createObjectBuilder();
				for (String[] v : lValues)
					lData.add(v[0], v[1]);
				lArray.add(Json.createObjectBuilder().add("name", t.name).add("selectdata", lData));
			} else {
				lLines.add(lSelects.isEmpty() ? t.name : join(lValues, separator(w), w.contains("dump")));
			}
		}
		return lJson ? lArray.build().toString() : String.join("\n", lLines);
	}

	/** Dictionary selects, expanded to one {key, value} pair a value (allparents.x → allparents[P].x). */
	private static List<String[]> dictionarySelects(Database db, DbType t, List<String> iSelects) throws MqlError {
		List<String[]> lResult = new ArrayList<String[]>();
		for (String s : iSelects) {
			String[] p = Selects.split(s);
			switch (p[0]) {
			case "name": lResult.add(new String[] { s, t.name }); break;
			case "derived": lResult.add(new String[] { s, t.parent == null ? "" : t.parent }); break;
			case "property":
				if (p[1] != null && t.props.containsKey(p[1]))
					lResult.add(new String[] { s, t.props.get(p[1]) });
				break;
			case "allparents": {
				List<String> lParents = db.ancestors(t.name);
				for (String lParent : lParents.subList(1, lParents.size())) {
					if (p[1] != null && !p[1].equals(lParent) || db.dictionary(lParent) == null)
						continue;
					String lKey = "allparents[" + lParent + "]" + (p[2] == null ? "" : "." + p[2]);
					List<String[]> lSub = dictionarySelects(db, db.dictionary(lParent), List.of(p[2] == null ? "name" : p[2]));
					lResult.add(new String[] { lKey, lSub.isEmpty() ? "" : lSub.get(0)[1] });
				}
				break;
			}
			case "attribute": {
				Map<String, String> lAttributes = db.attributesOf(t.name);
				for (Map.Entry<String, String> a : lAttributes.entrySet()) {
					if (p[1] != null && !p[1].equals(a.getKey()))
						continue;
					String lWhat = p[2] == null ? "name" : p[2];
					lResult.add(new String[] { "attribute[" + a.getKey() + "]." + lWhat, lWhat.equals("type") ? a.getValue() : a.getKey() });
				}
				break;
			}
			default:
				throw new MqlError("Select '" + s + "' on " + t.name + " is not supported by the stand-in");
			}
		}
		return lResult;
	}
}
