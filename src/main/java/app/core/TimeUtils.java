/*
 * Computes a plan's end date from its purchase time and the period the SKU names.
 */
package app.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class TimeUtils {

    /**
     * The day a plan bought at purchaseTime ends, as yyyy-MM-dd: 6 months on for a half-year SKU,
     * 12 for a yearly one, else 1.
     */
    public static String formatValidUntil(long purchaseTime, String sku) {
        int months = 1;
        // "half_year" is tested first because it also contains "year", and would otherwise give 12
        // months.
        if (sku.contains("half_year")) {
            months = 6;
        } else if (sku.contains("year")) {
            months = 12;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(purchaseTime);
        // Calendar clamps to the end of a shorter month, and both the calendar and the format use
        // the device's default time zone.
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
