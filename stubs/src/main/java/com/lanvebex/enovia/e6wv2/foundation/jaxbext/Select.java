// Stand-in for the platform's Select: a selectable with its name (the data element key), its select
// expression and whether it gives a list.
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;

public class Select extends Selectable {
	protected String format;
	protected String type;

	public Select(String iName, String iExpression, String iType, String iFormat, boolean iMultiValue) {
		name = iName;
		expression = iExpression;
		type = iType;
		format = iFormat;
		multiValue = iMultiValue;
	}
}
