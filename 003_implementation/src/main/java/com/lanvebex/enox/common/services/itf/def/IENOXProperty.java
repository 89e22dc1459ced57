package com.lanvebex.enox.common.services.itf.def;

/**
 * A typed property value, kept in the format it was created with and given in another format on
 * request.
 */
public interface IENOXProperty {

	public enum TYPE {
		STRING, DATE, PERSON, PROJECT, ORGANIZATION, POSITION
	}

	public enum FORMAT {
		STRING, TITLE, FULL_NAME, TRIGRAM, POSx12, POSx16, SECOND, MILLISECOND
	}

	public TYPE getPropertyType();

	/**
	 * @return the value as it was created
	 */
	public String getPropertyValue();

	/**
	 * @return the value converted to the given format
	 * @throws Exception when the value can't be given in that format
	 */
	public String getPropertyValue(FORMAT iFormat) throws Exception;
}
