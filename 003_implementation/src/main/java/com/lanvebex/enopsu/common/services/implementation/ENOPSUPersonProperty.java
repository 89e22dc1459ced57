/*
 * Holds a person identifier whose stored format says whether it is a trigram. A trigram can be
 * turned into the full name through PersonUtil on the secondary context.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.matrixone.apps.domain.util.PersonUtil;

/**
 * ENOPSUPersonProperty class
 */
public class ENOPSUPersonProperty extends ENOPSUProperty {
	
	/**
	 * Constructor
	 * @param iContext user context
	 * @param iIdentifier property identifier name
	 * @param iValue property initial value at object Id creation
	 * @param iFormat format of the property
	 */
	public ENOPSUPersonProperty(IENOXContext iContext, String iIdentifier, String iValue, FORMAT iFormat) {
		super(iContext, iIdentifier, iValue, iFormat);
	}
	
	public TYPE getPropertyType() {
		return IENOXProperty.TYPE.PERSON;
	}

	public String getPropertyValue(FORMAT iFormat) throws Exception {
		return getPropertyValue(_context, iFormat);
	}

	public String getPropertyValue(IENOXContext iContext, FORMAT iFormat) throws Exception {
		if (null == iContext)
			throw new Exception("Invalid context");

		String oValue = _value;
		if (_value == null)
			return oValue;

		// The same format, STRING or an empty value all return the stored text unchanged, so only
		// real conversions reach the switch.
		if ((iFormat == _format) || (iFormat == IENOXProperty.FORMAT.STRING) || _value.isEmpty()) {
			oValue = _value;
		} else {
			switch (iFormat) {
			case FULL_NAME:
				// FULL_NAME gives null unless the stored value is a trigram; no lookup is tried
				// for other stored formats.
				oValue = null;
				if (_format == IENOXProperty.FORMAT.TRIGRAM) {
					oValue = PersonUtil.getFullName(((ENOPSUContext) iContext).getSecondaryContext(), _value);
				}
				break;
			case TRIGRAM:
				throw new Exception("Not yet available");
			default:
				throw new Exception("Invalid format");				
			}			
			
		}
		return oValue;
	}
}
