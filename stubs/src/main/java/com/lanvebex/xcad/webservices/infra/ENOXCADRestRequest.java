// Stand-in for the platform's REST request to another service: no network; a POST is recorded in the
// stand-in Database ("rest" request with service, path, header and payload) and answered from it.
package com.lanvebex.xcad.webservices.infra;

import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonObject;

public class ENOXCADRestRequest {
	private final ENOXCADRestServiceManager manager;
	private final String path;
	private final String service;
	private Map<String, String> header = new LinkedHashMap<String, String>();

	public ENOXCADRestRequest(ENOXCADRestServiceManager iManager, String iPath, String iService) {
		manager = iManager;
		path = iPath;
		service = iService;
	}

	public void init() {
	}

	public void setHeader(Map<String, String> iHeader) {
		header = iHeader;
	}

	/** Records the request; the answer names the service and path and holds the payload received. */
	public String executePostRequest(JsonObject iPayload) {
		manager.context.getDatabase().record("rest", "target", service, "path", path, "header", header, "payload", iPayload, "user", manager.context.getUser());
		return Json.createObjectBuilder().add("service", service).add("path", path).add("received", iPayload).build().toString();
	}
}
