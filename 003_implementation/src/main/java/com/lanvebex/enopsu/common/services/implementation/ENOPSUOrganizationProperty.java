/*
 * Holds an organization name and can turn it into that organization's Title attribute. For the
 * TITLE format it runs an MQL query on the secondary context for Organization objects with that
 * name. The returned lines are parsed, and one title is picked from the Company rows.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.Arrays;
import java.util.List;

/**
 * ENOPSUOrganizationProperty class
 */
public class ENOPSUOrganizationProperty extends ENOPSUProperty {
	
	/**
	 * Constructor
	 * @param iContext user context
	 * @param iIdentifier property identifier name
	 * @param iValue property initial value at object Id creation
	 * @param iFormat format of the property
	 */
	public ENOPSUOrganizationProperty(IENOXContext iContext, String iIdentifier, String iValue, IENOXProperty.FORMAT iFormat) {
		super(iContext, iIdentifier, iValue, iFormat);
	}
	
	public TYPE getPropertyType() {
		return IENOXProperty.TYPE.ORGANIZATION;
	}

	public String getPropertyValue(FORMAT iFormat) throws Exception {
		return getPropertyValue(_context, iFormat);
	}

	public String getPropertyValue(IENOXContext iContext, FORMAT iFormat) throws Exception {
		if (null == iContext)
			throw new Exception("Invalid context");

		// A null or empty value is returned as is for every format, even one that would otherwise
		// throw.
		if (_value == null || _value.isEmpty())
			return _value;

		String oValue = _value;
		switch (iFormat) {
		case STRING:
			oValue = _value;
			break;
		case TITLE:
			// Only a value stored in STRING format is looked up; any other stored format falls
			// through and returns the raw value.
			if (_format == IENOXProperty.FORMAT.STRING) {
				String lQueryValue = MqlUtil.mqlCommand(((ENOPSUContext) iContext).getSecondaryContext(), "temp query bus $1 $2 $3 select $4 dump $5", new String[] { "Organization", _value, "-", "attribute[Title]", "|" });
				if (null != lQueryValue && !lQueryValue.isEmpty()) {
					// Lines are split on any run of CR/LF characters. Each line must have exactly
					// four fields, so a title that itself contains "|" is skipped.
					List<String> lLines = Arrays.asList(lQueryValue.trim().split("[\r\n]+"));
					for (String lLine : lLines) {
						// Each line: type|name|revision|title
						List<String> lFields = Arrays.asList(lLine.split("\\|"));
						if (lFields.size() == 4) {
							String lTypeName = lFields.get(0);
							String lValue = lFields.get(3);
							// A Company row wins, or the only row. Later matching rows overwrite
							// earlier ones, so with two Company rows titled "A" and "B" the result
							// is "B". Empty titles are never taken.
							if (lTypeName.equals("Company") || lLines.size() == 1) {
								if (!lValue.isEmpty())
									oValue = lValue;
							}
						}
					}
				}
			}
			break;
		default:
			throw new Exception("Invalid format");
		}
		return oValue;
	}
}
