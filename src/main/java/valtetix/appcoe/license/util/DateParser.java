package valtetix.appcoe.license.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * the class that reads dates
 * 
 * 
 */
public class DateParser {

	/**
	 * convert a date written yyyy-MM-dd to the start of that day
	 * 
	 * @param date
	 *            - the date text
	 * 
	 * @return - the date
	 * 
	 * @throws IllegalArgumentException
	 *             - if the text is not a date
	 */
	public static Date toUtilDate(String date) {
		try {
			// Only the strict yyyy-MM-dd form parses. The instant is midnight in the machine's own
			// time zone. Null is not caught here.
			return Date.from(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			// Wrapped so that callers catch a single exception type.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
