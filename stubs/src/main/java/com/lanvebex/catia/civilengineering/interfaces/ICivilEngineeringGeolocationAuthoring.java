// Stand-in for the platform's ICivilEngineeringGeolocationAuthoring: adds, modifies and removes an
// object's geolocation.
package com.lanvebex.catia.civilengineering.interfaces;

import jakarta.json.JsonObject;
import matrix.db.Context;

public interface ICivilEngineeringGeolocationAuthoring {
	void addGeolocation(Context iContext, String iPid, JsonObject iGeolocation) throws Exception;

	void modifyGeolocation(Context iContext, String iPid, JsonObject iGeolocation) throws Exception;

	void deleteGeolocationExtensionOnItem(Context iContext, String iPid) throws Exception;
}
