// Stand-in for the platform's knowledge services: the knowledge dictionary finds the types, relationship
// types and interfaces of the stand-in Database's dictionary; the business logic factory and the value
// factory are the stand-in's (standin.Kwe).
package com.lanvebex.knowledge_itfs;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import standin.Database;
import standin.DbType;
import standin.Kwe;

public class KweInterfacesServices {

	public static KweDictionary getKweDictionary() {
		return new KweDictionary();
	}

	public static IPLMKweFactoryWithBLs getPLMKweFactoryWithBLs() {
		return new Kwe.BusinessLogic();
	}

	public static IKweValueFactory getKweValueFactory() {
		return new Kwe.ValueFactory();
	}

	public static class KweDictionary {
		/** The type, or null when the dictionary has no such name. */
		public IKweType findType(Context iContext, String iName) {
			Database db = iContext.getDatabase();
			DbType t = db.dictionary(iName);
			if (t == null)
				return null;
			return new IKweType() {
				public List<String> getAttributes(boolean iInherited) {
					return new ArrayList<String>((iInherited ? db.attributesOf(iName) : t.attributes).keySet());
				}

				public boolean isaKindOf(String iType) {
					return db.isKindOf(iName, iType);
				}
			};
		}
	}
}
