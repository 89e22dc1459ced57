// Stand-in for the platform's Selectable: a named selectable of a data collection request.
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

public class Selectable {
	protected String name;
	protected String expression;
	protected boolean multiValue;

	public String getName() {
		return name;
	}

	public String getExpression() {
		return expression;
	}

	public boolean isMultiValue() {
		return multiValue;
	}
}
