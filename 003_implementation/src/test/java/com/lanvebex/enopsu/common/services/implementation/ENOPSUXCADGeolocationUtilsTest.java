/*
 * Tests how ENOPSUXCADGeolocationUtils writes the Geolocation attributes of object REF1 from a
 * string property holding a JSON array of six strings, among them the CRS id first, the azimuth
 * fifth and the active flag last. The set helper wraps the array in a STRING property named "geo"
 * and writes it through the host's ENOX context, and the tests read the results back from the host
 * database.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

class ENOPSUXCADGeolocationUtilsTest {

	static void set(TestHost h, String iValue) throws Exception {
		ENOPSUXCADGeolocationUtils.setGeolocationAttributes(h.enox, "REF1", ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
				h.enox, IENOXProperty.TYPE.STRING, "geo", iValue, IENOXProperty.FORMAT.STRING));
	}

	@Test
	void addModifyAndReplaceOnAnotherCRS() throws Exception {
		TestHost h = TestHost.opened();
		set(h, "[\"EPSG:4326\",\"1\",\"2\",\"3\",\"10\",\"true\"]");
		assertEquals("EPSG:4326", h.db.object("REF1").attribute("Geolocation.crsId"));
		set(h, "[\"EPSG:1.0:4326\",\"1\",\"2\",\"3\",\"20\",\"true\"]");
		// The second call, with "EPSG:1.0:4326", updates the azimuth to 20 but leaves crsId as
		// "EPSG:4326", so this form counts as the same CRS and the stored id is kept.
		assertEquals("20", h.db.object("REF1").attribute("Geolocation.azimuth"));
		assertEquals("EPSG:4326", h.db.object("REF1").attribute("Geolocation.crsId"));
		set(h, "[\"EPSG:2154\",\"1\",\"2\",\"3\",\"30\",\"false\"]");
		// A different CRS replaces crsId, and the active flag "false" is written as well.
		assertEquals("EPSG:2154", h.db.object("REF1").attribute("Geolocation.crsId"));
		assertEquals("false", h.db.object("REF1").attribute("Geolocation.active"));
	}

	@Test
	void checkedMistakes() throws Exception {
		TestHost h = TestHost.opened();
		// An array with only a CRS id is rejected with IllegalArgumentException, and so is a null
		// property.
		assertThrows(IllegalArgumentException.class, () -> set(h, "[\"EPSG:4326\"]"));
		assertThrows(IllegalArgumentException.class, () -> ENOPSUXCADGeolocationUtils.setGeolocationAttributes(h.enox, "REF1", null));
	}
}
