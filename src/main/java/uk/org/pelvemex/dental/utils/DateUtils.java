/*
 * Converts between Date objects and fixed-pattern strings: day/month/four-digit-year dates, and
 * hour/minute times written with literal labels. Each method builds its own SimpleDateFormat, so
 * no formatter instance is shared between calls or threads.
 */
package uk.org.pelvemex.dental.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    private static final String DATE_TEMPLATE = "dd/MM/yyyy";
    /**
     * Text in single quotes is literal, so 9:05 formats as "Time: 9h 5min"; hours and minutes take
     * no zero padding.
     */
    private static final String TIME_TEMPLATE = "'Time: 'H'h 'm'min'";

    public static Date getDateFromString(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TEMPLATE);
        return format.parse(date);
    }

    public static String getStringFromDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TEMPLATE);
        return format.format(date);
    }

    public static String getCurrentDate() {
        return getStringFromDate(Calendar.getInstance().getTime());
    }

    /**
     * Parsing sets only hour and minute; the other fields default to the epoch day in the default
     * time zone. Throws ParseException when the text does not match.
     */
    public static Date getTimeFromString(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_TEMPLATE);
        return format.parse(time);
    }

    public static String getStringFromTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_TEMPLATE);
        return format.format(date);
    }
    
}
