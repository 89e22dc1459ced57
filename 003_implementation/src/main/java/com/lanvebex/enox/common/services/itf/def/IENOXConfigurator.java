package com.lanvebex.enox.common.services.itf.def;

import java.util.List;
import java.util.Map;

/**
 * The CAD integrations known to the platform, with their CAD origin and their GCO. Get one from
 * ENOXConfiguratorFactory.getConfigurator.
 */
public interface IENOXConfigurator {

	/**
	 * @return the names of the integrations that have a GCO
	 */
	public List<String> getAllUPSSupportedIntegrations();

	public String getCadOriginFor(String integrationType);

	/**
	 * @return the type, name and revision of the integration's GCO, under the keys gcotype,
	 *         gconame and gcorevision
	 */
	public Map<String, String> getGCOTNRForIntegration(String inputIntegration);

	/**
	 * @return the integration whose CAD origin is the given one, or "" when there is none
	 */
	public String getIntegrationNameFromCadOrigin(String cadOrgin);

	public String getGCONameFromIntegrationName(String integrationType);
}
