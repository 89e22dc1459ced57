// Stand-in for the platform's date format utility: the date format of a context (the stand-in
// Database writes its dates as "M/d/yyyy h:mm:ss a") and parsing of such dates.
package matrix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import matrix.db.Context;

public class DateFormatUtil {
	private static final String GENERIC_FORMAT = "M/d/yyyy h:mm:ss a";

	public static SimpleDateFormat initDateFormat(Context iContext) {
		return getGenericDateFormat();
	}

	public static SimpleDateFormat initDateFormat(Context iContext, Locale iLocale) {
		return new SimpleDateFormat(GENERIC_FORMAT, iLocale);
	}

	public static SimpleDateFormat getGenericDateFormat() {
		return new SimpleDateFormat(GENERIC_FORMAT, Locale.US);
	}

	public static Date parseGeneric(String iDate) throws ParseException {
		return getGenericDateFormat().parse(iDate);
	}
}
