// Stand-in for the platform's IPLMDictionaryPublicFactory: hands out the dictionary, which reads the
// types, relationship types and interfaces of the stand-in Database of the Context given to each call.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.Objects;

import matrix.db.Context;
import standin.DbType;

public class IPLMDictionaryPublicFactory {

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

		@Override
		public boolean isKindOfType(Context iContext, String iType, String iAncestor) {
			return iContext.getDatabase().types.containsKey(iType) && iContext.getDatabase().isKindOf(iType, iAncestor);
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
			for (java.util.Map.Entry<String, String> a : iContext.getDatabase().attributesOf(name).entrySet())
				if (a.getKey().equals(iName) || a.getKey().endsWith("." + iName))
					return new Attribute(a.getKey(), a.getValue());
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

		Attribute(String iName, String iType) {
			name = iName;
			type = iType;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getType() {
			return type;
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
