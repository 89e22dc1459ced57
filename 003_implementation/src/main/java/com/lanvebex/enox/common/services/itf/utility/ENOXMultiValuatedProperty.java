package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import java.util.Arrays;

/**
 * A property with several values. As a single value it reads "[v1, v2, ...]".
 */
public class ENOXMultiValuatedProperty extends ENOXProperty {

	protected String[] _values = null;

	/**
	 * Constructor of a STRING property
	 * @param iContext user context
	 * @param iName property name
	 * @param iValues property values
	 * @param iFormat format of the values
	 */
	public ENOXMultiValuatedProperty(IENOXContext iContext, String iName, String[] iValues, FORMAT iFormat) {
		this(iContext, TYPE.STRING, iName, iValues, iFormat);
	}

	/**
	 * Constructor
	 * @param iContext user context
	 * @param iType property type
	 * @param iName property name
	 * @param iValues property values
	 * @param iFormat format of the values
	 */
	public ENOXMultiValuatedProperty(IENOXContext iContext, TYPE iType, String iName, String[] iValues, FORMAT iFormat) {
		super(iContext, iType, iName, null, iFormat);
		_values = iValues;
	}

	/**
	 * @return the values as they were created, for STRING or the format they were created with
	 * @throws Exception for any other format
	 */
	public String[] getPropertyValues(FORMAT iFormat) throws Exception {
		if ((iFormat == _format) || (iFormat == FORMAT.STRING))
			return _values;
		throw new Exception("Invalid format");
	}

	@Override
	public String getPropertyValue() {
		return (_values == null) ? null : Arrays.toString(_values);
	}

	@Override
	public String getPropertyValue(FORMAT iFormat) throws Exception {
		String[] lValues = getPropertyValues(iFormat);
		return (lValues == null) ? null : Arrays.toString(lValues);
	}
}
