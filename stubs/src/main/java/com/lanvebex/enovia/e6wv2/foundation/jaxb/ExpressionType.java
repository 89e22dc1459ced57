// Stand-in for the platform's ExpressionType: whether a selectable is read on the business object or on
// the relationship that leads to it.
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

public enum ExpressionType {
	BUS, REL
}
