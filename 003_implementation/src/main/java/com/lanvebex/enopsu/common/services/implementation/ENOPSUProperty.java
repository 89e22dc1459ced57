/*
 * Abstract base for this package's properties. It passes context, name, value and format to
 * ENOXProperty, and its package-private constructor allows only subclasses in this package.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXProperty;

public abstract class ENOPSUProperty extends ENOXProperty {

	ENOPSUProperty(IENOXContext context, String name, String value, IENOXProperty.FORMAT format) {
		super(context, name, value, format);
	}

}
