/*
 * Tests typed ENOPSU properties built through ENOXServicesProvider.createProperty: turning a
 * person id into a full name and an organization or project name into a title, converting
 * positions between their 12- and 16-value forms, and the errors raised when a conversion can't be
 * done. Each test opens its own host, and every property is created through the create helper with
 * the name "p".
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty.FORMAT;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty.TYPE;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXMultiValuatedProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

class ENOPSUTypedPropertiesTest {

	/**
	 * A null host passes a null ENOX context, which is how checkedMistakes reaches the "Invalid
	 * context" error.
	 */
	static IENOXProperty create(TestHost h, TYPE iType, Object iValue, FORMAT iFormat) {
		return ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, h == null ? null : h.enox, iType, "p", iValue, iFormat);
	}

	@Test
	void personOrganizationAndProjectTitles() throws Exception {
		TestHost h = TestHost.opened();
		// The expected full name and titles come from the records of the database that TestHost
		// loads.
		assertEquals("John Doe", create(h, TYPE.PERSON, "jdoe", FORMAT.TRIGRAM).getPropertyValue(FORMAT.FULL_NAME));
		assertEquals("Acme Corporation", create(h, TYPE.ORGANIZATION, "Acme", FORMAT.STRING).getPropertyValue(FORMAT.TITLE));
		assertEquals("Bridge project", create(h, TYPE.PROJECT, "Proj1", FORMAT.STRING).getPropertyValue(FORMAT.TITLE));
	}

	@Test
	void positionsConvertBetween12And16Values() throws Exception {
		TestHost h = TestHost.opened();
		String[] p12 = { "1", "0", "0", "0", "1", "0", "0", "0", "1", "5", "6", "7" };
		String[] p16 = ((ENOXMultiValuatedProperty) create(h, TYPE.POSITION, p12, FORMAT.POSx12)).getPropertyValues(FORMAT.POSx16);
		// Each group of three values gets a 0 appended and the last group gets a 1: 1,0,0 becomes
		// 1,0,0,0, and 5,6,7 becomes 5,6,7,1, giving sixteen values.
		assertArrayEquals(new String[] { "1", "0", "0", "0", "0", "1", "0", "0", "0", "0", "1", "0", "5", "6", "7", "1" }, p16);
		// Converting the 16 values back gives the original 12 exactly, so the conversion is
		// checked in both directions.
		assertArrayEquals(p12, ((ENOXMultiValuatedProperty) create(h, TYPE.POSITION, p16, FORMAT.POSx16)).getPropertyValues(FORMAT.POSx12));
	}

	@Test
	void checkedMistakes() throws Exception {
		TestHost h = TestHost.opened();
		assertEquals("Invalid context", assertThrows(Exception.class, () -> create(null, TYPE.PERSON, "jdoe", FORMAT.TRIGRAM).getPropertyValue(FORMAT.FULL_NAME)).getMessage());
		// Only the trigram-to-full-name direction works; asking for a trigram from a full name
		// fails with "Not yet available".
		assertEquals("Not yet available", assertThrows(Exception.class, () -> create(h, TYPE.PERSON, "John Doe", FORMAT.FULL_NAME).getPropertyValue(FORMAT.TRIGRAM)).getMessage());
		// A POSx12 value with a single element can't be converted; only the fact of an exception
		// is checked, not its type or message.
		assertThrows(Exception.class, () -> ((ENOXMultiValuatedProperty) create(h, TYPE.POSITION, new String[] { "1" }, FORMAT.POSx12)).getPropertyValues(FORMAT.POSx16));
	}
}
