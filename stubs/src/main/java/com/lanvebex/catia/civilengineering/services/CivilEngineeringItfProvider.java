// Stand-in for the platform's CivilEngineeringItfProvider: the geolocation services. An object of the
// stand-in Database has a geolocation when it carries the interface "Geolocation"; its values are the
// attributes "Geolocation.<key>" (crsId, axis1, axis2, axis3, azimuth, active).
package com.lanvebex.catia.civilengineering.services;

import java.util.List;
import java.util.Map;

import com.lanvebex.catia.civilengineering.interfaces.ICivilEngineeringGeolocationAuthoring;
import com.lanvebex.catia.civilengineering.interfaces.ICivilEngineeringGeolocationNavigation;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import matrix.db.Context;
import standin.DbObject;

public class CivilEngineeringItfProvider {
	private static final String GEOLOCATION = "Geolocation";

	public static ICivilEngineeringGeolocationNavigation getCivilEngineeringGeolocationNavigationItf() {
		return (iContext, iPid) -> {
			DbObject o = object(iContext, iPid);
			if (!o.interfaces.contains(GEOLOCATION))
				return null;
			JsonObjectBuilder b = Json.createObjectBuilder();
			for (Map.Entry<String, List<String>> a : o.attributes.entrySet())
				if (a.getKey().startsWith(GEOLOCATION + "."))
					b.add(a.getKey().substring(GEOLOCATION.length() + 1), a.getValue().get(0));
			return b.build();
		};
	}

	public static ICivilEngineeringGeolocationAuthoring getCivilEngineeringGeolocationAuthoringItf() {
		return new ICivilEngineeringGeolocationAuthoring() {
			@Override
			public void addGeolocation(Context iContext, String iPid, JsonObject iGeolocation) throws Exception {
				DbObject o = object(iContext, iPid);
				if (o.interfaces.contains(GEOLOCATION))
					throw new Exception("Object " + iPid + " already has a geolocation");
				if (!iGeolocation.containsKey("crsId"))
					throw new Exception("A geolocation needs a crsId");
				o.interfaces.add(GEOLOCATION);
				set(iContext, o, iGeolocation);
			}

			@Override
			public void modifyGeolocation(Context iContext, String iPid, JsonObject iGeolocation) throws Exception {
				DbObject o = object(iContext, iPid);
				if (!o.interfaces.contains(GEOLOCATION))
					throw new Exception("Object " + iPid + " has no geolocation");
				set(iContext, o, iGeolocation);
			}

			@Override
			public void deleteGeolocationExtensionOnItem(Context iContext, String iPid) throws Exception {
				DbObject o = object(iContext, iPid);
				o.interfaces.remove(GEOLOCATION);
				o.attributes.keySet().removeIf(k -> k.startsWith(GEOLOCATION + "."));
				iContext.getDatabase().modified(o, "remove interface " + GEOLOCATION);
			}
		};
	}

	private static DbObject object(Context iContext, String iPid) throws Exception {
		DbObject o = iContext.getDatabase().object(iPid);
		if (o == null)
			throw new Exception("No object " + iPid);
		return o;
	}

	private static void set(Context iContext, DbObject o, JsonObject iGeolocation) {
		for (Map.Entry<String, JsonValue> e : iGeolocation.entrySet())
			o.setAttribute(GEOLOCATION + "." + e.getKey(), e.getValue() instanceof JsonString ? ((JsonString) e.getValue()).getString() : e.getValue().toString());
		iContext.getDatabase().modified(o, GEOLOCATION);
	}
}
