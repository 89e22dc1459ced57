// Stand-in for the platform's IPLMDictionaryPublicFactory: hands out the dictionary, which reads the
// types, relationship types and interfaces of the stand-in Database of the Context given to each call.
// Every type has the basic attributes (BASICS) besides its own and its parents'. An attribute's facets
// are properties "attribute.<name>.<facet>" of the type or interface that declares it (facets
// multivalued, default, Mandatory, dimension, unit, maxlength, range: a comma list of authorized values).
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import matrix.db.Context;
import standin.Database;
import standin.DbPolicy;
import standin.DbType;

public class IPLMDictionaryPublicFactory {
	/** The basic attributes of every type, with their types. */
	public static final Map<String, String> BASICS = new LinkedHashMap<String, String>();
	static {
		for (String lName : new String[] { "name", "revision", "policy", "current", "owner", "organization", "project", "description", "reserved", "reservedby", "majorrevision" })
			BASICS.put(lName, "string");
		BASICS.put("originated", "timestamp");
		BASICS.put("modified", "timestamp");
	}

	public IPLMDictionaryPublicItf getDictionary() {
		return new Dictionary();
	}

	static class Dictionary implements IPLMDictionaryPublicItf {
		@Override
		public IPLMDictionaryPublicClassItf getClass(Context iContext, String iName) {
			DbType t = iContext.getDatabase().types.get(iName);
			if (t == null)
				t = iContext.getDatabase().relationships.get(iName);
			return t == null ? null : new Entity(t.name);
		}

		@Override
		public IPLMDictionaryPublicInterfaceItf getInterface(Context iContext, String iName) {
			DbType t = iContext.getDatabase().interfaces.get(iName);
			return t == null ? null : new Entity(t.name);
		}

		/** The vault of the first object of the class in the database, else the context's vault. */
		@Override
		public String retrieveVaults(Context iContext, IPLMDictionaryPublicClassItf iClass, String iOperation, String iOrganization, String iProject) {
			for (standin.DbObject o : iContext.getDatabase().objects.values())
				if (o.type.equals(iClass.getName()))
					return o.vault;
			return iContext.getVault().getName();
		}

		@Override
		public boolean isKindOfType(Context iContext, String iType, String iAncestor) {
			return iContext.getDatabase().types.containsKey(iType) && iContext.getDatabase().isKindOf(iType, iAncestor);
		}

		@Override
		public String computeNewPolicyToUse2(Context iContext, IPLMDictionaryPublicClassItf iClass, List<String> iPilotTypes) throws Exception {
			Database db = iContext.getDatabase();
			for (String lType : db.ancestors(iClass.getName()))
				for (DbPolicy p : db.policies.values())
					if (p.types.contains(lType))
						return p.name;
			throw new Exception("No policy for type " + iClass.getName());
		}

		@Override
		public boolean isKindOfRelationClass(Context iContext, String iRelationship, String iAncestor) {
			return iContext.getDatabase().relationships.containsKey(iRelationship) && iContext.getDatabase().isKindOf(iRelationship, iAncestor);
		}
	}

	/** A dictionary entity, equal to any other of the same name. */
	static class Entity implements IPLMDictionaryPublicClassItf, IPLMDictionaryPublicInterfaceItf {
		private final String name;

		Entity(String iName) {
			name = iName;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isKindOf(Context iContext, String iAncestor) {
			return iContext.getDatabase().isKindOf(name, iAncestor);
		}

		/** The attribute of that name, or of that name after its owner's ("Owner.Name"); null when none. */
		@Override
		public IPLMDictionaryPublicAttributeItf getAttribute(Context iContext, String iName) {
			Database db = iContext.getDatabase();
			if (!db.interfaces.containsKey(name) && BASICS.containsKey(iName))
				return new Attribute(iName, BASICS.get(iName), null);
			for (String lOwner : db.ancestors(name)) {
				DbType t = db.dictionary(lOwner);
				if (t != null)
					for (Map.Entry<String, String> a : t.attributes.entrySet())
						if (a.getKey().equals(iName) || a.getKey().endsWith("." + iName))
							return new Attribute(a.getKey(), a.getValue(), t);
			}
			return null;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Entity && ((Entity) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	static class Attribute implements IPLMDictionaryPublicAttributeItf {
		private final String name;
		private final String type;
		/** The type or interface that declares it, null for a basic attribute. */
		private final DbType owner;

		Attribute(String iName, String iType, DbType iOwner) {
			name = iName;
			type = iType;
			owner = iOwner;
		}

		private String facet(String iFacet) {
			return owner == null ? null : owner.props.get("attribute." + name + "." + iFacet);
		}

		@Override
		public String getFullName(Context iContext) {
			return owner == null ? name : owner.name + "." + name;
		}

		@Override
		public String getPrimitive(Context iContext) {
			switch (type) {
			case "integer": return "Integer";
			case "real": return "Double";
			case "boolean": return "Boolean";
			case "timestamp": return "Date";
			default: return "String";
			}
		}

		@Override
		public Boolean isMultiValuated(Context iContext) {
			return Boolean.valueOf(facet("multivalued"));
		}

		@Override
		public String getDefaultValue(Context iContext) {
			String lDefault = facet("default");
			return lDefault == null ? "" : lDefault;
		}

		@Override
		public String getPropertyValue(Context iContext, String iProperty) {
			return facet(iProperty);
		}

		@Override
		public String getDimension(Context iContext) {
			return facet("dimension");
		}

		@Override
		public String getPreferredUnit(Context iContext) {
			return facet("unit");
		}

		@Override
		public int getMaxLength(Context iContext) {
			String lMax = facet("maxlength");
			return lMax == null ? 0 : Integer.parseInt(lMax);
		}

		@Override
		public List<String> getAuthorizedValues(Context iContext) {
			String lRange = facet("range");
			return lRange == null || lRange.isEmpty() ? new ArrayList<String>() : Arrays.asList(lRange.split("\\s*,\\s*"));
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Attribute && Objects.equals(((Attribute) o).name, name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
