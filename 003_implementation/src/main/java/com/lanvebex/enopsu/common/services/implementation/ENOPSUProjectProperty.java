/*
 * Holds a property of the PROJECT type. getPropertyValue returns the stored value unchanged when
 * the requested format matches the stored one, is STRING, or the value is empty. Otherwise it
 * converts a STRING value to TITLE with a database query, and a null value always gives null.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.matrixone.apps.domain.util.MqlUtil;

public class ENOPSUProjectProperty extends ENOPSUProperty {

	public ENOPSUProjectProperty(IENOXContext context, String name, String value, IENOXProperty.FORMAT format) {
		super(context, name, value, format);
	}

	public IENOXProperty.TYPE getPropertyType() {
		return IENOXProperty.TYPE.PROJECT;
	}

	public String getPropertyValue(IENOXProperty.FORMAT requestedFormat) throws Exception {
		return getPropertyValue(_context, requestedFormat);
	}

	public String getPropertyValue(IENOXContext context, IENOXProperty.FORMAT requestedFormat) throws Exception {

		String s = null;

		if(null == context) throw new Exception("Invalid context");

		if(null != _value) {

			if(requestedFormat == _format || requestedFormat == IENOXProperty.FORMAT.STRING || _value.isEmpty()) {

				s = _value;

			} else {

				switch(requestedFormat) {

				case TITLE:
					if(_format == IENOXProperty.FORMAT.STRING) {
						// Prints the PnOProject object named by the stored value, with revision
						// '-', and returns its Title attribute. For a stored format other than
						// STRING, s stays null.
						s = MqlUtil.mqlCommand(((ENOPSUContext) context).getSecondaryContext(), "print bus $1 $2 $3 select $4 dump $5", new String[]{"PnOProject", _value, "-", "attribute[Title]", "|"});
					} 
					break;

				default:
					throw new Exception("Invalid format");
				}
			}
		} 

		return s;
	}
}
