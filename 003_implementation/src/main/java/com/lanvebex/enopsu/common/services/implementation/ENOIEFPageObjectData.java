/*
 * Holds one integration's page settings as strings and turns them into a JSON object. Instances
 * come only from getObject, which stores the integration name through the private constructor and
 * then fills the other six fields through updatePage. The two flag fields keep their raw text;
 * their getters turn it into booleans, each with its own default. getJSON reads every value back
 * through the getters, so the JSON carries the flags as the strings "true" or "false" and never
 * the stored text.
 */
package com.lanvebex.enopsu.common.services.implementation;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.util.MatrixException;

/**
 * The <code> ENOIEFPageObjectData</code>.
 *
 * This class intends to provide all functionalities to Store / Retrieve all page
 * table data in JSON format.
 *
 */
class ENOIEFPageObjectData {

	/**
	 * Every field starts as an empty string, but updatePage can overwrite any of them with null.
	 */
	private String sIntegrationName = "";
	private String sCadOrigin = "";
	private String sGCOType = "";
	private String sGCOName = "";
	private String sGCORevision = "";
	private String islrdDisable = "";
	private String showInParameterization = "";

	private ENOIEFPageObjectData(String iName) {
		sIntegrationName = iName;
	}

	public void updatePage(String iCadOrigin, String iGCOType, String iGCOName, String iGCORevision,
			String iLRDDisable, String iShowInParameterization) {
		sCadOrigin = iCadOrigin;
		sGCOType = iGCOType;
		sGCOName = iGCOName;
		sGCORevision = iGCORevision;
		islrdDisable = iLRDDisable;
		showInParameterization = iShowInParameterization;
	}

	/**
	 * A null string argument is stored as is and later reaches JsonObjectBuilder.add in getJSON,
	 * which rejects a null value with a NullPointerException.
	 */
	public static ENOIEFPageObjectData getObject(String iName, String iCadOrigin, String iGCOType, String iGCOName,
			String iGCORevision, String iLRDDisable, String iShowInParameterization) {

		ENOIEFPageObjectData cio = new ENOIEFPageObjectData(iName);
		cio.updatePage(iCadOrigin, iGCOType, iGCOName, iGCORevision, iLRDDisable, iShowInParameterization);
		return cio;
	}

	public String getsIntegrationName() {
		return sIntegrationName;
	}

	public String getsCadOrigin() {
		return sCadOrigin;
	}

	public String getsGCOType() {
		return sGCOType;
	}

	public String getsGCOName() {
		return sGCOName;
	}

	public String getsGCORevision() {
		return sGCORevision;
	}

	/**
	 * Defaults to false: only text equal to "true" in any case gives true, so "TRUE" gives true
	 * while "yes", "" or null give false.
	 */
	public boolean getIslrdDisable() {
		boolean isLrdDisabled = false;
		if (islrdDisable != null && !islrdDisable.isEmpty() && islrdDisable.equalsIgnoreCase("true")) {
			isLrdDisabled = true;
		}
		return isLrdDisabled;
	}

	/**
	 * Defaults to true, the opposite of getIslrdDisable: only text equal to "false" in any case
	 * turns it off, so null, "" or "no" all give true.
	 */
	public boolean getshowInParameterization() {
		boolean showInParameterization = true;

		if (this.showInParameterization != null && !this.showInParameterization.isEmpty() &&
			this.showInParameterization.equalsIgnoreCase("false")) {
			showInParameterization = false;
		}
		return showInParameterization;
	}

	public JsonObject getJSON() throws MatrixException {
		JsonObjectBuilder iBuilder = Json.createObjectBuilder();
		iBuilder.add("name", getsIntegrationName());
		iBuilder.add("gcotype", getsGCOType());
		iBuilder.add("gconame", getsGCOName());
		iBuilder.add("gcorevision", getsGCORevision());
		iBuilder.add("cadorigin", getsCadOrigin());
		// The flags are written as strings through String.valueOf, so a stored "TRUE" comes out as
		// "true".
		iBuilder.add("lrddisable", String.valueOf(getIslrdDisable()));
		iBuilder.add("showInParameterization", String.valueOf(getshowInParameterization()));
		return iBuilder.build();
	}
}
