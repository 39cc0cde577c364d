/*
 * Supplies shared date and time patterns as implicitly static final constants, all fixed to the
 * English locale.
 */
package app.export;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DateFormats {
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * The doubled quote prints one apostrophe before the two-digit year.
     */
    SimpleDateFormat shortMonthYearFormat = new SimpleDateFormat("dd MMM ''yy", Locale.ENGLISH);
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
}
