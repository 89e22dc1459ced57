/*
 * Checks the configurator that the factory builds from the IEFUPSConfig page of the test database.
 * Lookups go both ways between integration names, CAD origins and GCO names. Unknown keys give an
 * empty string or an empty map rather than null. Registering an integration rewrites the page, so
 * a configurator fetched afterwards sees the new entry. A page whose entries lack fields is still
 * read, but a registration on it throws and leaves the page text as it was.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.ENOXConfiguratorFactory;
import com.lanvebex.enox.common.services.itf.def.IENOXConfigurator;

class ENOPSUConfiguratorTest {

	@Test
	void integrationsComeFromTheConfigurationPage() throws Exception {
		TestHost h = TestHost.opened();
		IENOXConfigurator c = ENOXConfiguratorFactory.getConfigurator(h.context);
		assertEquals(List.of("I1"), c.getAllUPSSupportedIntegrations());
		assertEquals("CATIAV5", c.getCadOriginFor("I1"));
		assertEquals("I2", c.getIntegrationNameFromCadOrigin("SOLIDWORKS"));
		assertEquals("", c.getIntegrationNameFromCadOrigin("unknown"));
		assertEquals("GCO1", c.getGCONameFromIntegrationName("I1"));
		// The GCO type, name and revision come back as a map; here the revision of I1 is a dash.
		assertEquals("-", c.getGCOTNRForIntegration("I1").get("gcorevision"));
		assertFalse(((ENOPSUConfigurator) c).isUPSSpecificIntegration("I2"));
		assertEquals("I1", ((ENOPSUConfigurator) c).getIntegrationFromGCOName("GCO1"));
	}

	@Test
	void registerIntegrationRewritesThePage() throws Exception {
		TestHost h = TestHost.opened();
		ENOPSUConfigurator c = (ENOPSUConfigurator) ENOXConfiguratorFactory.getConfigurator(h.context);
		c.registerIntegration(h.context, "I3", "MCADInteg-GlobalConfig", "GCO3", "-", "NX", "true", "false");
		// A new configurator is fetched here, so the checks read what the registration wrote to
		// the page, not the state held by the first instance.
		ENOPSUConfigurator n = (ENOPSUConfigurator) ENOXConfiguratorFactory.getConfigurator(h.context);
		assertEquals("NX", n.getCadOriginFor("I3"));
		assertEquals("CATIAV5", n.getCadOriginFor("I1"));
		assertTrue(n.getLRDDisableIntegrationsList().contains("I3"));
	}

	@Test
	void aMissingPageLeavesNoIntegration() throws Exception {
		TestHost h = new TestHost();
		// With the pages cleared the factory has nothing to read, and it answers with an empty
		// integration list instead of failing.
		h.db.pages.clear();
		assertTrue(ENOXConfiguratorFactory.getConfigurator(h.context).getAllUPSSupportedIntegrations().isEmpty());
	}

	@Test
	void aPageReadOnlyInPartIsNotOverwrittenByARegistration() throws Exception {
		TestHost h = new TestHost();
		// I2 has only a name, so its CAD origin reads as an empty string and its GCO map is empty.
		String lPage = "{\"integrationlist\": [{\"name\": \"I1\", \"cadorigin\": \"CATIAV5\", \"gcotype\": \"T\", \"gconame\": \"G\", \"gcorevision\": \"-\"}, {\"name\": \"I2\"}]}";
		h.db.pages.put("IEFUPSConfig", lPage);
		ENOPSUConfigurator c = (ENOPSUConfigurator) ENOXConfiguratorFactory.getConfigurator(h.context);
		assertEquals("CATIAV5", c.getCadOriginFor("I1"));
		assertEquals("", c.getCadOriginFor("I2"));
		assertTrue(c.getGCOTNRForIntegration("I2").isEmpty());
		assertThrows(Exception.class, () -> c.registerIntegration(h.context, "I3", "", "", "", "NX", "", ""));
		// The exact page text is compared, so any partial write by the failed registration would
		// show up here.
		assertEquals(lPage, h.db.pages.get("IEFUPSConfig"));
	}
}
