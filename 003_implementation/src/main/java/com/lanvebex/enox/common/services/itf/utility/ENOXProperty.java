package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;

/**
 * A single-valued property. As such it holds string and date values, which it gives only in the
 * format it was created with or as STRING; the typed properties extend it with their conversions.
 */
public class ENOXProperty implements IENOXProperty {

	protected IENOXContext _context = null;
	protected String _value = null;
	protected FORMAT _format = null;
	protected TYPE _type = null;

	/**
	 * Constructor of a STRING property
	 * @param iContext user context
	 * @param iName property name
	 * @param iValue property value
	 * @param iFormat format of the value
	 */
	public ENOXProperty(IENOXContext iContext, String iName, String iValue, FORMAT iFormat) {
		this(iContext, TYPE.STRING, iName, iValue, iFormat);
	}

	/**
	 * Constructor
	 * @param iContext user context
	 * @param iType property type
	 * @param iName property name
	 * @param iValue property value
	 * @param iFormat format of the value
	 */
	public ENOXProperty(IENOXContext iContext, TYPE iType, String iName, String iValue, FORMAT iFormat) {
		_context = iContext;
		_type = iType;
		_value = iValue;
		_format = iFormat;
	}

	public TYPE getPropertyType() {
		return _type;
	}

	public String getPropertyValue() {
		return _value;
	}

	public String getPropertyValue(FORMAT iFormat) throws Exception {
		if ((iFormat == _format) || (iFormat == FORMAT.STRING))
			return _value;
		throw new Exception("Invalid format");
	}
}
