// Stand-in for the platform's Select: a selectable with its name (the data element key), its select
// expression, whether it is read on the object or on the relationship leading to it (null: the object)
// and whether it gives a list.
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpressionType;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;

public class Select extends Selectable {
	protected ExpressionType type;

	public Select(String iName, String iExpression, ExpressionType iType, String iFormat, boolean iMultiValue) {
		name = iName;
		expression = iExpression;
		type = iType;
		multiValue = iMultiValue;
	}

	public ExpressionType getType() {
		return type;
	}
}
