/*
 * Stores a position as a list of numeric strings and converts between the 12-value and the
 * 16-value layouts. STRING and the stored format return the stored values; the only other
 * conversions are POSx12 to POSx16 and back. Any other request, or a value count that does not
 * fit, throws.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXMultiValuatedProperty;

import java.util.Arrays;

/**
 * ENOPSUPositionProperty class
 */
public class ENOPSUPositionProperty extends ENOXMultiValuatedProperty {

	/**
	 * Constructor
	 * 
	 * @param iContext    user context
	 * @param iIdentifier property identifier name
	 * @param iValues     property initial values at object Id creation
	 * @param iFormat     format of the property
	 */
	public ENOPSUPositionProperty(IENOXContext iContext, String iIdentifier, String[] iValues, IENOXProperty.FORMAT iFormat) {
		super(iContext, iIdentifier, iValues, iFormat);
		_values = iValues;
	}

	@Override
	public String[] getPropertyValues(IENOXProperty.FORMAT iFormat) throws Exception {
		return getPropertyValues(_context, iFormat);
	}

	public String[] getPropertyValues(IENOXContext iContext, IENOXProperty.FORMAT iFormat) throws Exception {
		if (null == iContext)
			throw new Exception("Invalid context");

		String[] oValues = null;
		if ((iFormat == IENOXProperty.FORMAT.STRING ) || (iFormat == _format)) {
			oValues = super.getPropertyValues(IENOXProperty.FORMAT.STRING);
		}
		else {
			switch (iFormat) {
			case POSx16:
				if ((IENOXProperty.FORMAT.POSx12 == _format ) && (_values.length == 12)) {
					// After each group of three values a fourth column is inserted, "0" for the
					// first three groups and "1" after index 11. Example: a,b,c,d,e,f,g,h,i,x,y,z
					// becomes a,b,c,0,d,e,f,0,g,h,i,0,x,y,z,1.
					oValues = new String[16];
					int i = 0;
					for (int j = 0; j < _values.length; ++j) {
						oValues[i++] = _values[j];
						if ((j % 3) == 2) {
							if (j == 11)
								oValues[i++] = "1";
							else
								oValues[i++] = "0";
						}
					};
				} else 
					throw new Exception("Invalid format for position property");
				break;
			case POSx12:
				if ((IENOXProperty.FORMAT.POSx16 == _format ) && (_values.length == 16)) {
					oValues = new String[12];
					// The CAD origin is read from the context given at construction, not from
					// iContext.
					if (((ENOPSUContext)_context).getCADOrigin().compareTo(ENOPSUDeclarations.SOLIDWORKS_CADOrigin) == 0) {
						for (int i = 0; i < 9; ++i)
							oValues[i] = _values[i];
	
						// For the SOLIDWORKS origin, indices 0-8 are copied and indices 9-11 are
						// scaled by 1000 through Double. Example: "0.5" becomes "500.0".
						for (int i = 9; i < 12; ++i)
							oValues[i] = Double.valueOf((Double.parseDouble(_values[i]) * 1000.0)).toString();
					}
					else {
						int i = 0;
						for (int j = 0; j < _values.length; ++j) {
							// Other origins drop indices 3, 7, 11 and 15, which keeps 12 of the 16
							// values in order.
							if ((j % 4) != 3) 	// remove the fourth element
								oValues[i++] = _values[j];
						};
					}
				} else 
					throw new Exception("Invalid format for position property");
				break;
			default:
				throw new Exception("Invalid format for position property");
			}
		}
		return oValues;
	}

	public TYPE getPropertyType() {
		return IENOXProperty.TYPE.POSITION;
	}

	public String getPropertyValue(FORMAT iFormat) throws Exception {
		// The single-value form joins the array as "[v1, v2, ...]", and a null array gives "null".
		return java.util.Arrays.toString(getPropertyValues(iFormat));
	}
}
