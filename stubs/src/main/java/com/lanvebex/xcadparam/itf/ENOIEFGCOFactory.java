// Stand-in for the platform's ENOIEFGCOFactory: the GCO service of a Context. It reads the integrations
// of the configuration page IEFUPSConfig of the stand-in Database ({"integrationlist":[{"name","gconame",...}]}).
package com.lanvebex.xcadparam.itf;

import java.io.StringReader;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import matrix.db.Context;

public class ENOIEFGCOFactory implements ENOIEFGCOServiceItf {
	private static final String CONFIG_PAGE = "IEFUPSConfig";
	private final Context context;

	private ENOIEFGCOFactory(Context iContext) {
		context = iContext;
	}

	public static ENOIEFGCOFactory getInstance(Context iContext) {
		return new ENOIEFGCOFactory(iContext);
	}

	/** The gconame of the integration, or null when the page or the integration is absent. */
	@Override
	public String getGCONameFromIntegrationName(String iIntegrationName) {
		String lContent = context.getDatabase().pages.get(CONFIG_PAGE);
		if (lContent == null)
			return null;
		try (JsonReader r = Json.createReader(new StringReader(lContent))) {
			for (JsonValue v : r.readObject().getJsonArray("integrationlist")) {
				JsonObject lIntegration = v.asJsonObject();
				if (iIntegrationName.equals(lIntegration.getString("name", null)))
					return lIntegration.getString("gconame", null);
			}
		}
		return null;
	}
}
