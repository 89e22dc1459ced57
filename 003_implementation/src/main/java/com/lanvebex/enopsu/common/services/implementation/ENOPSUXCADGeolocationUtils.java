package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.catia.civilengineering.interfaces.ICivilEngineeringGeolocationAuthoring;
import com.lanvebex.catia.civilengineering.interfaces.ICivilEngineeringGeolocationNavigation;
import com.lanvebex.catia.civilengineering.services.CivilEngineeringItfProvider;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.StringReader;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Utility class for setting geolocation attributes on an object from a geolocation property.
 * This class is not intended to be instantiated.
 */
public class ENOPSUXCADGeolocationUtils {

    /** Logger of this service */
    private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADGeolocationUtils.class);

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private ENOPSUXCADGeolocationUtils() {
    }

    /**
     * Set geolocation attributes on the specified object.
     *
     * @param enoxContext context to use to access database
     * @param objectPid the physical identifier of an object
     * @param geolocationProperty the geolocation property to use to set the geolocation attributes.
     * It must have the following value format: [crs,axis1,axis2,axis3,azimuth,active].
     * @throws Exception if an error occurs while setting geolocation attributes
     */
    public static void setGeolocationAttributes(IENOXContext enoxContext, String objectPid, IENOXProperty geolocationProperty) throws Exception {
        mlogger.trace("## Object public identifier: {}", objectPid);
        if (enoxContext == null) {
            throw new IllegalArgumentException("enoxContext cannot be null");
        }
        if (geolocationProperty == null) {
            throw new IllegalArgumentException("geolocationProperty cannot be null");
        }
        if (objectPid == null) {
            throw new IllegalArgumentException("objectPid cannot be null");
        }

        String geolocationPropValue = geolocationProperty.getPropertyValue();
        mlogger.trace("## Geolocation values: {}", geolocationPropValue);

        // Validate JSON format
        JsonArray jsonGeolocationArray;
        // Parsing sits outside the try block below. A value that is not a JSON array, or a null
        // value, therefore fails with the parser's or reader's own exception rather than the
        // wrapped one.
        try (JsonReader jsonReader = Json.createReader(new StringReader(geolocationPropValue))) {
            jsonGeolocationArray = jsonReader.readArray();
            // The elements must come in this order: crs, axis1, axis2, axis3, azimuth, active. Any
            // other count is rejected before a CRS service is called.
            if (jsonGeolocationArray.size() != 6) {
                // ERROR: Geolocation property is not in the right format. Must have a JSON array with 6 elements.
                throw new IllegalArgumentException("Geolocation property is not in the right format: expected array of size 6. Received array="
                        + geolocationPropValue);
            }
        }

        try {
            JsonObjectBuilder builder = Json.createObjectBuilder();
            // getString requires every element to be a JSON string. A bare number such as 12.5
            // instead of "12.5" throws ClassCastException, which the catch below wraps.
            String crs = jsonGeolocationArray.getString(0);
            builder.add("axis1", jsonGeolocationArray.getString(1));
            builder.add("axis2", jsonGeolocationArray.getString(2));
            builder.add("axis3", jsonGeolocationArray.getString(3));
            builder.add("azimuth", jsonGeolocationArray.getString(4));
            builder.add("active", jsonGeolocationArray.getString(5));

            // Case 1: check if object has geolocation, with the same crs)
            //    -> modify existing geolocation
            // Case 2: check if object has geolocation, but with different crs)
            //    -> remove existing geolocation
            //    -> add new geolocation with the required crs
            // Case 3: object has no geolocation
            //    -> add new geolocation with the required crs
            // NOTE: check is case-sensitive!
            boolean mustCreate = false;
            ICivilEngineeringGeolocationNavigation civilEngineeringGeolocationNavigationItf = CivilEngineeringItfProvider.getCivilEngineeringGeolocationNavigationItf();
            ICivilEngineeringGeolocationAuthoring civilEngineeringGeolocationAuthoringItf = CivilEngineeringItfProvider.getCivilEngineeringGeolocationAuthoringItf();
            // The cast assumes the ENOPSU context implementation. Any other IENOXContext fails
            // here and is wrapped like the other errors.
            Context context = ((ENOPSUContext) enoxContext).getSecondaryContext();

            // Check if object has geolocation
            JsonObject currentGeoloc = civilEngineeringGeolocationNavigationItf.getGeolocation(context, objectPid);
            mlogger.trace("Existing geoloc data: {}", currentGeoloc);
            if (null != currentGeoloc) {
                // The stored geolocation must carry a string crsId. If it is missing, getString
                // throws and the whole update fails.
                String currentCrs = currentGeoloc.getString("crsId");
                // The comparison is case-sensitive and tolerates only a missing version.
                // "EPSG:4326" and "EPSG:1.0:4326" count as equal and take the modify path.
                if (!crsEquals(currentCrs, crs)) {
                    // Case 2: has geolocation, but with different crs
                    mlogger.trace("Different CRS, delete existing geolocation");
                    // The modify payload never carries crsId, so a CRS change is done as a delete
                    // followed by an add with the new crsId.
                    civilEngineeringGeolocationAuthoringItf.deleteGeolocationExtensionOnItem(context, objectPid);
                    mustCreate = true;
                } else {
                    // Case1: Has geoloc data with same crs
                    JsonObject geolocData = builder.build();
                    mlogger.trace("Same CRS, modify existing geolocation with {}", geolocData);
                    civilEngineeringGeolocationAuthoringItf.modifyGeolocation(context, objectPid, geolocData);
                }
            } else {
                // Case3: has no geoloc data
                mustCreate = true;
            }

            if (mustCreate) {
                // crsId is added only here. This branch and the modify branch are exclusive, so
                // the builder is built only once.
                builder.add("crsId", crs);
                JsonObject geolocData = builder.build();
                mlogger.trace("Adding geolocation {}", geolocData);
                civilEngineeringGeolocationAuthoringItf.addGeolocation(context, objectPid, geolocData);
            }
        } catch (Exception e) {
            // ERROR: something went wrong while setting geolocation attributes
            mlogger.trace("Error while setting geolocation attributes", e);
            // Rethrow exception with a custom message
            throw new Exception("Error setting geolocation attributes: " + e.getMessage(), e);
        }
    }

    /**
     * Determine if two CRS identifiers are considered equal, comparing their
     * colon-separated parts.
     *
     * @param firstCRS  First CRS identifier to compare
     * @param secondCRS Second CRS identifier to compare
     * @return true if both CRS identifiers are considered the same, false otherwise
     */
    static public boolean crsEquals(String firstCRS, String secondCRS) {

        // Null arguments throw here. Splitting on ':' gives "EPSG:4326" -> [EPSG, 4326] and
        // "EPSG:1.0:4326" -> [EPSG, 1.0, 4326].
        String[] splittedFirstCRS = firstCRS.split(":");
        String[] splittedSecondCRS = secondCRS.split(":");
        boolean equals = crsEquals(splittedFirstCRS, splittedSecondCRS); // Delegate to the other overloaded method
        return equals;
    }

    /**
     * Determine if two split CRS identifiers are considered equal.
     * The authority (first part) and the code (last part) must be equal.
     * If one identifier has no version (only two parts), the version is ignored;
     * otherwise the second parts must be equal too.
     *
     * @param splittedFirstCRS  First CRS identifier to compare, split as [authority, version, code]
     * @param splittedSecondCRS Second CRS identifier to compare, split as [authority, version, code]
     * @return true if both CRS identifiers are considered the same, false otherwise
     */
    static public boolean crsEquals(String[] splittedFirstCRS, String[] splittedSecondCRS) {
        mlogger.entry("compareCrs", splittedFirstCRS, splittedSecondCRS);
        boolean areEqual = false;

        // Checks run in the order authority, last part (code), then version. The first two decide
        // on their own when they differ.
        if (!splittedFirstCRS[0].equals(splittedSecondCRS[0])) {
            // Not same authority => not same CRS
            mlogger.trace("  Different authority");
            areEqual = false;
        } else if (!splittedFirstCRS[splittedFirstCRS.length - 1].equals(splittedSecondCRS[splittedSecondCRS.length - 1])) {
            // Same authority, but not same code => not same CRS
            mlogger.trace("  Different code");
            areEqual = false;
        } else if (splittedFirstCRS.length == 2 || splittedSecondCRS.length == 2) {
            // Version is empty for one of them, consider same CRS
            mlogger.trace("  Same authority and code, ignore version");
            // Two-part identifiers carry no version, so if either side lacks one it matches any
            // version of the other.
            areEqual = true;
        } else {
            // Same authority and code, compare version
            areEqual = splittedFirstCRS[1].equals(splittedSecondCRS[1]);
        }

        mlogger.exit(areEqual);
        return areEqual;
    }

}
