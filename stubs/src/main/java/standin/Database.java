// Stand-in for the platform: the ONE in-memory database behind every platform stand-in class
// (matrix.db.*, matrix.util.*, com.matrixone.*, com.lanvebex.* other than enopsu/enox).
// It is filled from JSON by Loader (format documented there) and reached through matrix.db.Context.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.json.JsonValue;

public class Database {
	/** User of the contexts made on this database when none is given. */
	public String user = "creator";
	/** Business objects by physicalid. */
	public Map<String, DbObject> objects = new LinkedHashMap<String, DbObject>();
	/** Connections by physicalid. */
	public Map<String, DbConnection> connections = new LinkedHashMap<String, DbConnection>();
	/** The dictionary: types, relationship types and interfaces by name. */
	public Map<String, DbType> types = new LinkedHashMap<String, DbType>();
	public Map<String, DbType> relationships = new LinkedHashMap<String, DbType>();
	public Map<String, DbType> interfaces = new LinkedHashMap<String, DbType>();
	public Map<String, DbPolicy> policies = new LinkedHashMap<String, DbPolicy>();
	/** Person name → full name. */
	public Map<String, String> persons = new LinkedHashMap<String, String>();
	/** Page name → content. */
	public Map<String, String> pages = new LinkedHashMap<String, String>();
	/** Expression name → value. */
	public Map<String, String> expressions = new LinkedHashMap<String, String>();
	/** The JSON sections the loader does not read itself, by name, for other parts of the stand-in. */
	public Map<String, JsonValue> sections = new LinkedHashMap<String, JsonValue>();
	/** What remote services (file servers, conversions, REST, ...) were asked, in order. */
	public List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
	/** physicalids created or modified since the last session flush. */
	public Set<String> touched = new LinkedHashSet<String>();
	private long counter = 0;

	public static Database load(InputStream iJson) {
		return Loader.load(iJson);
	}

	/** Loads a JSON database found on the class path. */
	public static Database loadResource(String iName) {
		InputStream lStream = Database.class.getClassLoader().getResourceAsStream(iName);
		if (lStream == null)
			throw new IllegalArgumentException("No resource " + iName);
		return load(lStream);
	}

	// ---------------------------------------------------------------- look up

	/** A business object by physicalid or object id, or null. */
	public DbObject object(String iId) {
		if (iId == null)
			return null;
		DbObject o = objects.get(iId);
		if (o != null)
			return o;
		for (DbObject lObject : objects.values())
			if (iId.equals(lObject.id))
				return lObject;
		return null;
	}

	public DbObject object(String iType, String iName, String iRevision) {
		for (DbObject o : objects.values())
			if (o.type.equals(iType) && o.name.equals(iName) && o.revision.equals(iRevision))
				return o;
		return null;
	}

	/** A connection by physicalid or id, or null. */
	public DbConnection connection(String iId) {
		if (iId == null)
			return null;
		DbConnection c = connections.get(iId);
		if (c != null)
			return c;
		for (DbConnection lConnection : connections.values())
			if (iId.equals(lConnection.id))
				return lConnection;
		return null;
	}

	/** Business objects whose type (or a parent of it), name and revision match the patterns. */
	public List<DbObject> query(String iTypePattern, String iNamePattern, String iRevisionPattern) {
		List<DbObject> lResult = new ArrayList<DbObject>();
		for (DbObject o : objects.values())
			if (typeMatches(iTypePattern, o.type) && matches(iNamePattern, o.name) && matches(iRevisionPattern, o.revision))
				lResult.add(o);
		return lResult;
	}

	/** The connections of o on the given side (from side when iFrom) whose type matches iRelPattern. */
	public List<DbConnection> connections(DbObject o, String iRelPattern, boolean iFrom) {
		List<DbConnection> lResult = new ArrayList<DbConnection>();
		for (DbConnection c : connections.values())
			if (o.physicalid.equals(iFrom ? c.from : c.to) && (iRelPattern == null || typeMatches(iRelPattern, c.type)))
				lResult.add(c);
		return lResult;
	}

	/** The revisions of o (same type and name, same policy), in the order of the policy's sequence. */
	public List<DbObject> revisions(DbObject o) {
		List<DbObject> lResult = new ArrayList<DbObject>();
		for (DbObject lObject : objects.values())
			if (lObject.type.equals(o.type) && lObject.name.equals(o.name))
				lResult.add(lObject);
		DbPolicy lPolicy = policies.get(o.policy);
		if (lPolicy != null && !lPolicy.majorSequence.isEmpty())
			lResult.sort((a, b) -> Integer.compare(lPolicy.majorSequence.indexOf(a.revision), lPolicy.majorSequence.indexOf(b.revision)));
		return lResult;
	}

	// ---------------------------------------------------------------- dictionary

	/** A type, relationship type or interface by name, or null. */
	public DbType dictionary(String iName) {
		if (iName == null)
			return null;
		DbType t = types.get(iName);
		if (t == null)
			t = relationships.get(iName);
		if (t == null)
			t = interfaces.get(iName);
		return t;
	}

	/** iName and its parents, nearest first. */
	public List<String> ancestors(String iName) {
		List<String> lResult = new ArrayList<String>();
		String lName = iName;
		while (lName != null && !lResult.contains(lName)) {
			lResult.add(lName);
			DbType t = dictionary(lName);
			lName = t == null ? null : t.parent;
		}
		return lResult;
	}

	public boolean isKindOf(String iName, String iAncestor) {
		return iName != null && ancestors(iName).contains(iAncestor);
	}

	/** The core type of a type (1 reference, 2 instance, 3 representation, 4 rep instance), from it or its parents; 0 if none. */
	public int coreType(String iName) {
		for (String lName : ancestors(iName)) {
			DbType t = dictionary(lName);
			if (t != null && t.core != 0)
				return t.core;
		}
		return 0;
	}

	/** The attributes (name → type) of a type and its parents. */
	public Map<String, String> attributesOf(String iName) {
		Map<String, String> lResult = new LinkedHashMap<String, String>();
		List<String> lAncestors = ancestors(iName);
		for (int i = lAncestors.size() - 1; i >= 0; i--) {
			DbType t = dictionary(lAncestors.get(i));
			if (t != null)
				lResult.putAll(t.attributes);
		}
		return lResult;
	}

	// ---------------------------------------------------------------- change

	/** A new physical id, unused in this database. */
	public String newId() {
		String lId;
		do {
			lId = String.format("5EED%028X", ++counter);
		} while (objects.containsKey(lId) || connections.containsKey(lId));
		return lId;
	}

	public DbObject create(String iType, String iName, String iRevision, String iPolicy) {
		DbObject o = new DbObject();
		o.physicalid = newId();
		o.id = o.physicalid;
		o.type = iType;
		o.name = iName;
		o.revision = iRevision == null ? "" : iRevision;
		o.policy = iPolicy == null ? "" : iPolicy;
		DbPolicy lPolicy = policies.get(o.policy);
		o.current = lPolicy == null || lPolicy.states.isEmpty() ? "" : lPolicy.states.get(0);
		o.owner = user;
		o.originated = o.modified = now();
		o.history.add("create - user: " + user);
		objects.put(o.physicalid, o);
		touched.add(o.physicalid);
		return o;
	}

	public DbConnection connect(String iType, DbObject iFrom, DbObject iTo) {
		DbConnection c = new DbConnection();
		c.physicalid = newId();
		c.id = c.physicalid;
		c.type = iType;
		c.from = iFrom.physicalid;
		c.to = iTo.physicalid;
		connections.put(c.physicalid, c);
		iFrom.history.add("connect " + iType + " to " + iTo.type + " " + iTo.name + " " + iTo.revision + " - user: " + user);
		touched.add(c.physicalid);
		return c;
	}

	public void disconnect(DbConnection c) {
		connections.remove(c.physicalid);
		touched.remove(c.physicalid);
	}

	/** Deletes o and its connections. */
	public void delete(DbObject o) {
		for (DbConnection c : new ArrayList<DbConnection>(connections.values()))
			if (o.physicalid.equals(c.from) || o.physicalid.equals(c.to))
				disconnect(c);
		objects.remove(o.physicalid);
		touched.remove(o.physicalid);
	}

	/** Marks o modified now. */
	public void modified(DbObject o, String iWhat) {
		o.modified = now();
		o.history.add("modify " + iWhat + " - user: " + user);
		touched.add(o.physicalid);
	}

	/** The next revision of o in its policy's sequence, connected to nothing, with o's attributes and interfaces. */
	public DbObject revise(DbObject o) {
		DbPolicy lPolicy = policies.get(o.policy);
		String lNext = lPolicy == null ? null : lPolicy.nextRevision(o.revision);
		if (lNext == null)
			throw new IllegalStateException("No revision after " + o.revision + " in policy " + o.policy);
		DbObject n = create(o.type, o.name, lNext, o.policy);
		for (Map.Entry<String, List<String>> e : o.attributes.entrySet())
			n.attributes.put(e.getKey(), new ArrayList<String>(e.getValue()));
		n.interfaces.addAll(o.interfaces);
		n.organization = o.organization;
		n.project = o.project;
		o.history.add("revise to " + lNext + " - user: " + user);
		return n;
	}

	/** A name for a new object of the type, never handed out before and that no object of the type has (the platform's autonaming). */
	public String newName(String iType) {
		String lName;
		do {
			lName = iType.toLowerCase() + "-" + String.format("%06d", ++counter);
		} while (!query(iType, lName, "*").isEmpty());
		return lName;
	}

	/** A new object iName iRevision of o's type and policy, with o's attributes, interfaces, project, organization and other properties. */
	public DbObject copy(DbObject o, String iName, String iRevision) {
		DbObject n = create(o.type, iName, iRevision, o.policy);
		for (Map.Entry<String, List<String>> e : o.attributes.entrySet())
			n.attributes.put(e.getKey(), new ArrayList<String>(e.getValue()));
		n.interfaces.addAll(o.interfaces);
		n.props.putAll(o.props);
		n.organization = o.organization;
		n.project = o.project;
		n.description = o.description;
		return n;
	}

	/**
	 * Reserves (iLock) or unreserves the object (its locker) or connection (its "reserved"/"reservedby") for iUser,
	 * with iComment ("reservedcomment").
	 * Returns why it can't, or null when done: no such item, or reserved by another user.
	 */
	public String reserve(String iId, String iUser, boolean iLock, String iComment) {
		DbObject o = object(iId);
		DbItem lItem = o != null ? o : connection(iId);
		if (lItem == null)
			return "No object " + iId;
		String lLocker = o != null ? o.locker : lItem.props.getOrDefault("reservedby", "");
		if (!lLocker.isEmpty() && !lLocker.equals(iUser))
			return "Reserved by " + lLocker;
		String lNew = iLock ? iUser : "";
		if (o != null) {
			o.locker = lNew;
		} else {
			lItem.props.put("reserved", iLock ? "TRUE" : "FALSE");
			lItem.props.put("reservedby", lNew);
		}
		lItem.props.put("reservedcomment", iLock && iComment != null ? iComment : "");
		touched.add(lItem.physicalid);
		return null;
	}

	/** Records that a remote service was asked; returns the record so that the caller can add its answer. */
	public Map<String, Object> record(String iService, Object... iKeyValues) {
		Map<String, Object> lRequest = new LinkedHashMap<String, Object>();
		lRequest.put("service", iService);
		for (int i = 0; i + 1 < iKeyValues.length; i += 2)
			lRequest.put(String.valueOf(iKeyValues[i]), iKeyValues[i + 1]);
		requests.add(lRequest);
		return lRequest;
	}

	// ---------------------------------------------------------------- transactions

	/** A copy of the changeable data, for abort. */
	public Object[] snapshot() {
		Map<String, DbObject> lObjects = new LinkedHashMap<String, DbObject>();
		for (Map.Entry<String, DbObject> e : objects.entrySet())
			lObjects.put(e.getKey(), e.getValue().copy());
		Map<String, DbConnection> lConnections = new LinkedHashMap<String, DbConnection>();
		for (Map.Entry<String, DbConnection> e : connections.entrySet())
			lConnections.put(e.getKey(), e.getValue().copy());
		return new Object[] { lObjects, lConnections, new LinkedHashMap<String, String>(pages), new LinkedHashSet<String>(touched) };
	}

	@SuppressWarnings("unchecked")
	public void restore(Object[] iSnapshot) {
		objects = (Map<String, DbObject>) iSnapshot[0];
		connections = (Map<String, DbConnection>) iSnapshot[1];
		pages = (Map<String, String>) iSnapshot[2];
		touched = (Set<String>) iSnapshot[3];
	}

	// ---------------------------------------------------------------- patterns

	/** MQL pattern match: comma-separated alternatives with * and ? wildcards; null or "*" matches all. */
	public static boolean matches(String iPattern, String iValue) {
		if (iPattern == null || iPattern.equals("*"))
			return true;
		if (iValue == null)
			return false;
		for (String p : iPattern.split(",")) {
			p = p.trim();
			if (p.equals(iValue) || (p.contains("*") || p.contains("?")) && iValue.matches(toRegex(p)))
				return true;
		}
		return false;
	}

	/** Like matches, but a plain type name also matches its sub-types. */
	public boolean typeMatches(String iPattern, String iType) {
		if (matches(iPattern, iType))
			return true;
		for (String p : iPattern.split(","))
			if (isKindOf(iType, p.trim()))
				return true;
		return false;
	}

	private static String toRegex(String iPattern) {
		StringBuilder b = new StringBuilder();
		for (char ch : iPattern.toCharArray())
			b.append(ch == '*' ? ".*" : ch == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		return b.toString();
	}

	public static String now() {
		return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a", java.util.Locale.US));
	}
}
