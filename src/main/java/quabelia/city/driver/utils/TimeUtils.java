/*
 * Builds timestamp strings for now or a day offset, and turns server date strings into display
 * text, Calendar objects or 12-hour times. Most parsers pick their input pattern from the string:
 * a "T" selects the ISO pattern with a literal T, and a value shorter than 11 characters is read
 * as date only. Failures are logged and reported as null, or as "" for times. Formats are created
 * per call with the default locale and time zone.
 */
package quabelia.city.driver.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static final String TAG = TimeUtils.class.getSimpleName();

    public static final String CURRENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //predefined date format
    public static String currentDateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_DATE_FORMAT);
        return sdf.format(c.getTime());
    }

    public static String currentDateTime(int daysToAdd) {
        SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_DATE_FORMAT);
        Calendar c = Calendar.getInstance();
        // daysToAdd may be negative to move back in time, and Calendar rolls over month and year
        // boundaries.
        c.add(Calendar.DATE, daysToAdd);
        return sdf.format(c.getTime());
    }

    public static String formatToSDF(String strDate) {
        Log.d(TAG, "getFormattedDate: strDate = " + strDate);
        try {
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // strDate must be non-null because toUpperCase is called on it before the try can
            // catch anything but a ParseException.
            if (strDate.toUpperCase().contains("T")) {
                f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            }
            // This check runs after the "T" check, so a 10-character date-only string always ends
            // up with the yyyy-MM-dd pattern.
            if (strDate.length() < 11) {
                f = new SimpleDateFormat("yyyy-MM-dd");
            }
            Date parsed = f.parse(strDate);
            DateFormat date = new SimpleDateFormat("dd/MM/yyyy");
            if (parsed != null)
                return date.format(parsed);
        } catch (ParseException e) {
            Log.e(TAG, "getFormattedDate: " + e.getMessage());
        }
        // Reached when parsing fails, with the error already logged.
        return null;
    }

    public static String[] getFormattedDateTime(String strDate) {
        Log.d(TAG, "SimpleDateFormat: strDate = " + strDate);
        if (strDate != null) {
            try {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (strDate.toUpperCase().contains("T"))
                    f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                if (strDate.length() < 11)
                    f = new SimpleDateFormat("yyyy-MM-dd");
                Date parsed = f.parse(strDate);
                DateFormat date = new SimpleDateFormat("MMM dd, yyyy");
                DateFormat time = new SimpleDateFormat("hh:mm a");
                String[] dateArray = new String[2];
                dateArray[0] = date.format(parsed);
                // Element 0 is the date such as "MMM dd, yyyy" output and element 1 is the 12-hour
                // time, and getFormattedDate relies on that order.
                dateArray[1] = time.format(parsed);
                return dateArray;
            } catch (ParseException e) {
                Log.e(TAG, "SimpleDateFormat: " + e.getMessage());
            }
        }
        return null;
    }

    public static String getFormattedDate(String strDate) {
        String[] dateTimes = getFormattedDateTime(strDate);
        if (dateTimes != null) {
            return dateTimes[0];
        }
        return null;
    }

    public static Calendar dateToCalendarInstance(String dateInString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // There is no date-only branch here, so a plain yyyy-MM-dd string fails to parse and
            // null is returned.
            if (dateInString.toLowerCase().contains("t"))
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(dateInString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;

        } catch (ParseException e) {
            Log.e(TAG, "createCalendar: " + e.getMessage());
        }
        return null;
    }

    public static String getFormattedTime(String time) {
        String date = "";
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
            Date _24HourDt = _24HourSDF.parse(time);
            if (_24HourDt != null) {
                // K counts hours 0 to 11, so "13:05" becomes "1:05 PM" and "12:00" becomes "0:00
                // PM", with AM/PM text taken from the default locale.
                _24HourSDF = new SimpleDateFormat("K:mm a"); //0-11
                date = _24HourSDF.format(_24HourDt);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "getDateInAmOrPm: " + e.getLocalizedMessage());
        }
        Log.d(TAG, "getFormattedTime: formattedTime = " + date);
        // On a parse error the result stays "", not null.
        return date;
    }

}
