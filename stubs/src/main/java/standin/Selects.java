// Stand-in for the platform: the ONE selectable evaluator, shared by every select, getInfo, query,
// expand and MQL print of the stand-in. A selectable is a chain "word[arg].word[arg]...".
// Business objects answer: id, physicalid, type, name, revision, policy, current, owner, organization,
// project, vault, description, originated, modified, locker, stamp (cestamp), locked, reserved, reservedby,
// attribute, attribute[X], attribute[X].value/.name/.type, interface, interface[X], history
// (the entries) and history.user/.time/.state ("user: X", ... of each entry that has it),
// from[R].<sel on the connection>, to[R].<sel on the connection>, relationship[R].<sel> (both sides),
// last.<sel> (the last revision), format[F].file.name/.size/.<prop>, current.access[A], type.kindof[T],
// and any other basic property of the object (props) by its name.
// Connections answer: id, physicalid, type, name, cestamp (their "stamp"), attribute..., interface..., from[T].<sel on the object>,
// to[T].<sel on the object>, and their props.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Selects {

	/** The values of iSelect on a DbObject or DbConnection (empty when there are none). */
	public static List<String> eval(Database db, Object iTarget, String iSelect) {
		List<String> lResult = new ArrayList<String>();
		if (iTarget == null || iSelect == null || iSelect.isEmpty())
			return lResult;
		String[] lParts = split(iSelect);
		if (iTarget instanceof DbObject)
			object(db, (DbObject) iTarget, lParts[0], lParts[1], lParts[2], lResult);
		else if (iTarget instanceof DbConnection)
			connection(db, (DbConnection) iTarget, lParts[0], lParts[1], lParts[2], lResult);
		return lResult;
	}

	/** The first value of iSelect, or "" when there is none. */
	public static String first(Database db, Object iTarget, String iSelect) {
		List<String> lValues = eval(db, iTarget, iSelect);
		return lValues.isEmpty() ? "" : lValues.get(0);
	}

	/** Splits "head[arg].rest" into {head, arg or null, rest or null}. */
	public static String[] split(String iSelect) {
		int i = 0;
		while (i < iSelect.length() && iSelect.charAt(i) != '.' && iSelect.charAt(i) != '[')
			i++;
		String lHead = iSelect.substring(0, i).trim();
		String lArg = null;
		if (i < iSelect.length() && iSelect.charAt(i) == '[') {
			int lDepth = 0, j = i;
			for (; j < iSelect.length(); j++) {
				if (iSelect.charAt(j) == '[')
					lDepth++;
				else if (iSelect.charAt(j) == ']' && --lDepth == 0)
					break;
			}
			lArg = iSelect.substring(i + 1, Math.min(j, iSelect.length()));
			i = j + 1;
		}
		String lRest = i < iSelect.length() && iSelect.charAt(i) == '.' ? iSelect.substring(i + 1) : null;
		return new String[] { lHead, lArg, lRest };
	}

	private static void object(Database db, DbObject o, String iHead, String iArg, String iRest, List<String> oResult) {
		switch (iHead) {
		case "id": oResult.add(o.id); return;
		case "physicalid": oResult.add(o.physicalid); return;
		case "name": oResult.add(o.name); return;
		case "revision": oResult.add(o.revision); return;
		case "policy": oResult.add(o.policy); return;
		case "owner": oResult.add(o.owner); return;
		case "organization": oResult.add(o.organization); return;
		case "project": oResult.add(o.project); return;
		case "vault": oResult.add(o.vault); return;
		case "description": oResult.add(o.description); return;
		case "originated": oResult.add(o.originated); return;
		case "modified": oResult.add(o.modified); return;
		case "stamp": case "cestamp": oResult.add(o.stamp); return;
		case "locker": case "reservedby": oResult.add(o.locker); return;
		case "locked": case "reserved": oResult.add(bool(!o.locker.isEmpty())); return;
		case "history":
			for (String lEntry : o.history)
				if (iRest == null)
					oResult.add(lEntry);
				else if (lEntry.contains(" " + iRest + ": "))
					oResult.add(lEntry.substring(lEntry.indexOf(" " + iRest + ": ") + 1).split("\\s+(time|state|user):")[0].trim());
			return;
		case "type":
			if (iRest == null)
				oResult.add(o.type);
			else
				type(db, o.type, iRest, oResult);
			return;
		case "current":
			if (iRest == null) {
				oResult.add(o.current);
			} else {
				String[] lAccess = split(iRest);
				if (lAccess[0].equals("access") && lAccess[1] != null) {
					DbPolicy lPolicy = db.policies.get(o.policy);
					boolean lGranted = true;
					for (String a : lAccess[1].split(","))
						lGranted &= lPolicy == null || lPolicy.hasAccess(o.current, a.trim());
					oResult.add(bool(lGranted));
				}
			}
			return;
		case "attribute": attribute(db, o.attributes, o.type, iArg, iRest, oResult); return;
		case "interface": interfaces(o.interfaces, iArg, oResult); return;
		case "from": case "to": case "relationship": {
			List<DbConnection> lConnections = db.connections(o, iArg, !iHead.equals("to"));
			if (iHead.equals("relationship"))
				lConnections.addAll(db.connections(o, iArg, false));
			if (iRest == null)
				oResult.add(lConnections.isEmpty() ? "False" : "True");
			else
				for (DbConnection c : lConnections)
					oResult.addAll(eval(db, c, iRest));
			return;
		}
		case "last": {
			List<DbObject> lRevisions = db.revisions(o);
			DbObject lLast = lRevisions.get(lRevisions.size() - 1);
			if (iRest == null)
				oResult.add(lLast.revision);
			else
				oResult.addAll(eval(db, lLast, iRest));
			return;
		}
		case "format": {
			List<DbFile> lFiles = new ArrayList<DbFile>();
			for (DbFile f : o.files)
				if (iArg == null || iArg.equals(f.format))
					lFiles.add(f);
			if (iRest == null) {
				for (DbFile f : lFiles)
					if (!oResult.contains(f.format))
						oResult.add(f.format);
			} else if (iRest.startsWith("file")) {
				String lWhat = iRest.startsWith("file.") ? iRest.substring(5) : "name";
				for (DbFile f : lFiles)
					oResult.add(lWhat.equals("name") ? f.name : lWhat.equals("size") ? String.valueOf(f.size)
							: lWhat.equals("format") ? f.format : f.props.getOrDefault(lWhat, ""));
			}
			return;
		}
		default:
			if (o.props.containsKey(iHead))
				oResult.add(o.props.get(iHead));
			else if (iHead.equals("majorrevision"))
				oResult.add(o.revision);
		}
	}

	private static void connection(Database db, DbConnection c, String iHead, String iArg, String iRest, List<String> oResult) {
		switch (iHead) {
		case "id": oResult.add(c.id); return;
		case "physicalid": oResult.add(c.physicalid); return;
		case "name": oResult.add(c.type); return;
		case "cestamp": oResult.add(c.props.getOrDefault("stamp", "")); return;
		case "type":
			if (iRest == null)
				oResult.add(c.type);
			else
				type(db, c.type, iRest, oResult);
			return;
		case "attribute": attribute(db, c.attributes, c.type, iArg, iRest, oResult); return;
		case "interface": interfaces(c.interfaces, iArg, oResult); return;
		case "from": case "to": {
			DbObject o = db.object(iHead.equals("from") ? c.from : c.to);
			if (o == null || iArg != null && !db.typeMatches(iArg, o.type))
				return;
			if (iRest == null)
				oResult.add(o.name);
			else
				oResult.addAll(eval(db, o, iRest));
			return;
		}
		default:
			if (c.props.containsKey(iHead))
				oResult.add(c.props.get(iHead));
		}
	}

	private static void attribute(Database db, Map<String, List<String>> iAttributes, String iType, String iArg, String iRest, List<String> oResult) {
		List<String> lNames = iArg == null ? new ArrayList<String>(iAttributes.keySet()) : Collections.singletonList(iArg);
		for (String lName : lNames) {
			List<String> lValues = iAttributes.get(lName);
			// An interface attribute stored as "Interface.Name" is also found by its short name.
			for (Map.Entry<String, List<String>> e : iAttributes.entrySet())
				if (lValues == null && iArg != null && e.getKey().endsWith("." + lName))
					lValues = e.getValue();
			if (iRest == null || iRest.equals("value")) {
				if (iArg == null && iRest == null)
					oResult.add(lName);
				else if (lValues != null)
					oResult.addAll(lValues);
			} else if (iRest.equals("name")) {
				if (lValues != null || db.attributesOf(iType).containsKey(lName))
					oResult.add(lName);
			} else if (iRest.equals("type")) {
				String lAttrType = db.attributesOf(iType).get(lName);
				if (lAttrType == null)
					for (DbType t : db.interfaces.values())
						if (t.attributes.containsKey(lName))
							lAttrType = t.attributes.get(lName);
				if (lAttrType != null)
					oResult.add(lAttrType);
			}
		}
	}

	private static void interfaces(java.util.Set<String> iInterfaces, String iArg, List<String> oResult) {
		if (iArg == null)
			oResult.addAll(iInterfaces);
		else
			oResult.add(bool(iInterfaces.contains(iArg)));
	}

	private static void type(Database db, String iType, String iRest, List<String> oResult) {
		String[] lParts = split(iRest);
		if (lParts[0].equals("kindof") && lParts[1] != null)
			oResult.add(bool(db.ancestors(iType).contains(lParts[1])));
	}

	public static String bool(boolean b) {
		return b ? "TRUE" : "FALSE";
	}
}
