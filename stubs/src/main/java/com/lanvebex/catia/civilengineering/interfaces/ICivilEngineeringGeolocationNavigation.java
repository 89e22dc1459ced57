// Stand-in for the platform's ICivilEngineeringGeolocationNavigation: reads an object's geolocation.
package com.lanvebex.catia.civilengineering.interfaces;

import jakarta.json.JsonObject;
import matrix.db.Context;

public interface ICivilEngineeringGeolocationNavigation {
	/** The geolocation (crsId, axis1, ...) of the object, or null when it has none. */
	JsonObject getGeolocation(Context iContext, String iPid) throws Exception;
}
