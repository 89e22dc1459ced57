// Stand-in for the platform: fills the in-memory Database from ONE JSON format.
//
// The format (every section is optional; unknown top-level sections are kept raw in
// Database.sections, so that other parts of the stand-in can read their own):
//
// {
//   "user": "creator",                      user of the contexts made on the database
//   "types": {                              business types
//     "VPMReference": { "parent": "PLMCoreReference", "core": 1,
//                       "attributes": { "PLMEntity.V_Name": "string", ... }, "package": "PRODUCTCFG" } },
//                                           core: 1 reference, 2 instance, 3 representation, 4 rep instance
//                                           (0 or absent: inherited from the parent); attribute types are
//                                           string, integer, real, boolean, timestamp; any other key with a
//                                           plain value is a property of the type (props), answered to
//                                           "property[KEY]" by standin.Mql
//   "relationships": { "VPMInstance": { "parent": ..., "core": 2, "attributes": {...} } },
//   "interfaces": { "XCADRepExtension": { "parent": ..., "attributes": {...} } },
//                                           interfaces and extensions; "parent" is what it derives from;
//                                           other keys as for types
//   "policies": { "VPLM_SMB": { "states": ["IN_WORK","FROZEN","RELEASED"], "majorSequence": "A,B,C",
//                               "minorSequence": "1,2,3", "delimiter": ".", "types": ["VPMReference"],
//                               "access": { "RELEASED": ["read","show"] } } },
//                                           sequences as a comma list or an array; a state without
//                                           access entry grants every access
//   "persons": { "jdoe": "John Doe" },      person name → full name
//   "pages": { "IEFUPSConfig": "text" },   page name → content (a JSON object or array is kept as its text)
//   "expressions": { "name": "value" },
//   "stores": ["STORE", ...],               the file stores, the first being the default one
//   "objects": [ { "physicalid": "P1", "id": "1.2.3.4", "type": "VPMReference", "name": "n", "revision": "A",
//                  "policy": "VPLM_SMB", "current": "IN_WORK", "owner": "u", "organization": "o",
//                  "project": "p", "vault": "vplm", "description": "", "originated": "", "modified": "",
//                  "locker": "", "stamp": "",
//                  "attributes": { "PLMEntity.V_Name": "x", "Multi": ["a","b"] },
//                  "interfaces": ["XCADRepExtension"],
//                  "files": [ { "format": "generic", "name": "a.CATPart", "size": 12, "md5": "..." } ],
//                  "history": ["..."],
//                  "majorrevision": "A", ... } ],
//                                           physicalid defaults to a new id, id to the physicalid, owner to
//                                           "user", current to the policy's first state, originated to the
//                                           load time, modified to originated, history to its create entry;
//                                           an entry reads "<event> - user: U [time: T] [state: S]"; any other key with a
//                                           plain value is a basic property answered by its name (props);
//                                           a file's other keys are kept as its props
//   "connections": [ { "physicalid": "C1", "id": "...", "type": "VPMInstance", "from": "P1", "to": "P2",
//                      "attributes": {...}, "interfaces": [...] } ]
//                                           from/to name an object by physicalid or id; other keys → props
// }
//
// What the other stand-in classes read besides the plain data (each tells more at its top):
// - sections: "stores" (StreamManagementProvider).
// - type and interface keys: "package" (PLMDictionaryServices), "icon" and "thumbnail" (IconThumbnail),
//   "attribute.<name>.<facet>" for the facets multivalued, default, Mandatory, dimension, unit, maxlength,
//   range (IPLMDictionaryPublicFactory).
// - object keys: "majorrevision", "minorrevision", "versionid", "logicalid", "majororder", "minororder"
//   (version data, Selects and the versioning and clone stand-ins); a filter's "referencedObject", "where"
//   and "depth" (dsadvfilterServices).
// - file keys: "md5", "isSync", "isV5" (stream services), "content" (the text the file server hands out);
//   every other key is a stream attribute (e.g. "streamId").
// - object key "protection": { "Process Access Classification": "...", ... }, the object's IP protection
//   attributes (ExportControlUtil).
// - connection keys: "stamp" (standin.XCADMapping), "reserved", "reservedby", "reservedcomment" (reserve).
// - pages: "IEFUPSConfig" (ENOIEFGCOFactory), "AdditionalAttributesMapping" (ParametrizationAttributesReader),
//   "emxFrameworkStringResource" (MaturityResource), "StandardParameterization" (StandardPageMgt), the
//   mapping pages of DBMapping and the derived-format rules files of ENODerivedOutputService, by name.
// - attributes: "XCADMapping" and "XCADCustomData" of a mapping owner (standin.XCADMapping); "V_matrix" and
//   "PGP.*" (ProductServices); "XCADRepExtension.V_CADFileOrigin" (ProductBrowseProvider); "V_usage"
//   (CVExpandV2); "Change Control" (XChangeActionFactory); "Title" of a filter (dsadvfilterServices);
//   "V_CADOrigin", "V_CADLinkType", "MappingContextName", "MappingSourceStableID" (XCADNavProvider);
//   "V_IsActive" (XCADFamilyNavProvider); "V_PathElements" (XCADMBNavProvider); "TargetFormat" of a job
//   (PLMDerivedFormatJobServices).
// - connection types: "DerivedOutputRelationship" to derived outputs, "DerivedOutputJob" to jobs,
//   "XCADItem", "XCADDependencyLink", "Configuration Context"; instances are connections of core type 2 or 4.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

public class Loader {

	public static Database load(InputStream iJson) {
		JsonObject lRoot;
		try (JsonReader r = Json.createReader(iJson)) {
			lRoot = r.readObject();
		}
		Database db = new Database();
		for (Map.Entry<String, JsonValue> e : lRoot.entrySet()) {
			JsonValue v = e.getValue();
			switch (e.getKey()) {
			case "user": db.user = text(v); break;
			case "types": readTypes(v.asJsonObject(), db.types); break;
			case "relationships": readTypes(v.asJsonObject(), db.relationships); break;
			case "interfaces": readTypes(v.asJsonObject(), db.interfaces); break;
			case "policies": readPolicies(v.asJsonObject(), db); break;
			case "persons": readTexts(v.asJsonObject(), db.persons); break;
			case "pages": readTexts(v.asJsonObject(), db.pages); break;
			case "expressions": readTexts(v.asJsonObject(), db.expressions); break;
			case "objects": case "connections": break;
			default: db.sections.put(e.getKey(), v);
			}
		}
		if (lRoot.containsKey("objects"))
			for (JsonValue v : lRoot.getJsonArray("objects"))
				readObject(v.asJsonObject(), db);
		if (lRoot.containsKey("connections"))
			for (JsonValue v : lRoot.getJsonArray("connections"))
				readConnection(v.asJsonObject(), db);
		db.touched.clear();
		return db;
	}

	private static void readTypes(JsonObject iTypes, Map<String, DbType> oTypes) {
		for (Map.Entry<String, JsonValue> e : iTypes.entrySet()) {
			JsonObject o = e.getValue().asJsonObject();
			DbType t = new DbType();
			t.name = e.getKey();
			for (Map.Entry<String, JsonValue> p : o.entrySet()) {
				switch (p.getKey()) {
				case "parent": t.parent = text(p.getValue()); break;
				case "core": t.core = Integer.parseInt(text(p.getValue())); break;
				case "attributes": readTexts(p.getValue().asJsonObject(), t.attributes); break;
				default: t.props.put(p.getKey(), text(p.getValue()));
				}
			}
			oTypes.put(t.name, t);
		}
	}

	private static void readPolicies(JsonObject iPolicies, Database db) {
		for (Map.Entry<String, JsonValue> e : iPolicies.entrySet()) {
			JsonObject o = e.getValue().asJsonObject();
			DbPolicy p = new DbPolicy();
			p.name = e.getKey();
			if (o.containsKey("states")) p.states = list(o.get("states"));
			if (o.containsKey("majorSequence")) p.majorSequence = list(o.get("majorSequence"));
			if (o.containsKey("minorSequence")) p.minorSequence = list(o.get("minorSequence"));
			if (o.containsKey("delimiter")) p.delimiter = text(o.get("delimiter"));
			if (o.containsKey("types")) p.types = list(o.get("types"));
			if (o.containsKey("access"))
				for (Map.Entry<String, JsonValue> a : o.getJsonObject("access").entrySet())
					p.access.put(a.getKey(), list(a.getValue()));
			db.policies.put(p.name, p);
		}
	}

	private static void readObject(JsonObject iObject, Database db) {
		DbObject o = new DbObject();
		for (Map.Entry<String, JsonValue> p : iObject.entrySet()) {
			JsonValue v = p.getValue();
			switch (p.getKey()) {
			case "physicalid": o.physicalid = text(v); break;
			case "id": o.id = text(v); break;
			case "type": o.type = text(v); break;
			case "name": o.name = text(v); break;
			case "revision": o.revision = text(v); break;
			case "policy": o.policy = text(v); break;
			case "current": o.current = text(v); break;
			case "owner": o.owner = text(v); break;
			case "organization": o.organization = text(v); break;
			case "project": o.project = text(v); break;
			case "vault": o.vault = text(v); break;
			case "description": o.description = text(v); break;
			case "originated": o.originated = text(v); break;
			case "modified": o.modified = text(v); break;
			case "locker": o.locker = text(v); break;
			case "stamp": o.stamp = text(v); break;
			case "attributes": readAttributes(v.asJsonObject(), o.attributes); break;
			case "interfaces": o.interfaces.addAll(list(v)); break;
			case "history": o.history.addAll(list(v)); break;
			case "files":
				for (JsonValue f : v.asJsonArray()) {
					DbFile lFile = new DbFile();
					for (Map.Entry<String, JsonValue> fp : f.asJsonObject().entrySet()) {
						switch (fp.getKey()) {
						case "format": lFile.format = text(fp.getValue()); break;
						case "name": lFile.name = text(fp.getValue()); break;
						case "size": lFile.size = Long.parseLong(text(fp.getValue())); break;
						default: lFile.props.put(fp.getKey(), text(fp.getValue()));
						}
					}
					o.files.add(lFile);
				}
				break;
			default: o.props.put(p.getKey(), text(v));
			}
		}
		if (o.physicalid == null)
			o.physicalid = db.newId();
		if (o.id == null)
			o.id = o.physicalid;
		if (o.name == null)
			o.name = o.physicalid;
		if (!iObject.containsKey("owner"))
			o.owner = db.user;
		if (o.originated.isEmpty())
			o.originated = Database.now();
		if (o.modified.isEmpty())
			o.modified = o.originated;
		if (o.history.isEmpty())
			o.history.add("create - user: " + o.owner + " time: " + o.originated);
		DbPolicy lPolicy = db.policies.get(o.policy);
		if (!iObject.containsKey("current") && lPolicy != null && !lPolicy.states.isEmpty())
			o.current = lPolicy.states.get(0);
		db.objects.put(o.physicalid, o);
	}

	private static void readConnection(JsonObject iConnection, Database db) {
		DbConnection c = new DbConnection();
		for (Map.Entry<String, JsonValue> p : iConnection.entrySet()) {
			JsonValue v = p.getValue();
			switch (p.getKey()) {
			case "physicalid": c.physicalid = text(v); break;
			case "id": c.id = text(v); break;
			case "type": c.type = text(v); break;
			case "from": c.from = end(db, text(v)); break;
			case "to": c.to = end(db, text(v)); break;
			case "attributes": readAttributes(v.asJsonObject(), c.attributes); break;
			case "interfaces": c.interfaces.addAll(list(v)); break;
			default: c.props.put(p.getKey(), text(v));
			}
		}
		if (c.physicalid == null)
			c.physicalid = db.newId();
		if (c.id == null)
			c.id = c.physicalid;
		db.connections.put(c.physicalid, c);
	}

	private static String end(Database db, String iId) {
		DbObject o = db.object(iId);
		if (o == null)
			throw new IllegalArgumentException("Connection end " + iId + " is no object");
		return o.physicalid;
	}

	private static void readAttributes(JsonObject iAttributes, Map<String, List<String>> oAttributes) {
		for (Map.Entry<String, JsonValue> a : iAttributes.entrySet())
			oAttributes.put(a.getKey(), a.getValue() instanceof JsonArray ? list(a.getValue()) : new ArrayList<String>(List.of(text(a.getValue()))));
	}

	private static void readTexts(JsonObject iObject, Map<String, String> oMap) {
		for (Map.Entry<String, JsonValue> e : iObject.entrySet())
			oMap.put(e.getKey(), text(e.getValue()));
	}

	/** A JSON array, or a comma list in a string, as a list of texts. */
	public static List<String> list(JsonValue v) {
		List<String> lResult = new ArrayList<String>();
		if (v instanceof JsonArray) {
			for (JsonValue i : v.asJsonArray())
				lResult.add(text(i));
		} else if (!text(v).isEmpty()) {
			for (String s : text(v).split(","))
				lResult.add(s.trim());
		}
		return lResult;
	}

	/** A JSON value as text: a string's own text, null as "", anything else as its JSON text. */
	public static String text(JsonValue v) {
		if (v == null || v.getValueType() == JsonValue.ValueType.NULL)
			return "";
		if (v instanceof JsonString)
			return ((JsonString) v).getString();
		return v.toString();
	}
}
