/*
 * Static helpers used across the app: sizing views and setting their margins through layout
 * params, converting dp to pixels, building query-style strings, formatting dates relative to
 * today, finding and naming the month an event date string falls in, and forming beacon keys. The
 * three date formatters are static fields with fixed English patterns, reused by every call.
 */
package com.talralor.keywestapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.talralor.keywestapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {
    /**
     * Patterns: year-month-day with dashes; day then full month name; month/day/year for event
     * date strings.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static SimpleDateFormat mDisplayDateFormat = new SimpleDateFormat("d MMMM", Locale.ENGLISH);
    private static SimpleDateFormat mEventDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    /**
     * Fills a new Point with the default display's size in pixels.
     */
    public static Point screenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static void setViewSize(View v, int width, int height) {
        // Both sizes must be positive, so layout constants such as MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) are ignored instead of applied.
        if (v != null && width > 0 && height > 0) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }

    public static void setViewLeftMargin(View v, int margin) {
        if (v != null) {
            // The params are cast to LinearLayout.LayoutParams, so the view must be a child of a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = margin;
            v.setLayoutParams(params);
        }
    }

    public static void setViewTopMargin(View v, int margin) {
        if (v != null) {
            ViewGroup.LayoutParams p = v.getLayoutParams();
            // Only LinearLayout and GridLayout params get the margin; views with other params
            // types are left unchanged.
            if (p instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) p;
                params.topMargin = margin;
                v.setLayoutParams(params);
            } else if (p instanceof GridLayout.LayoutParams) {
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) p;
                params.topMargin = margin;
                v.setLayoutParams(params);
            }
        }
    }

    public static void setViewLeftRightMargins(View v, int marginLeft, int marginRight) {
        if (v != null) {
            ViewGroup.LayoutParams p = v.getLayoutParams();
            // Same rule as setViewTopMargin: LinearLayout or GridLayout params only, both margins
            // set together.
            if (p instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) p;
                params.leftMargin = marginLeft;
                params.rightMargin = marginRight;
                v.setLayoutParams(params);
            } else if (p instanceof GridLayout.LayoutParams) {
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) p;
                params.leftMargin = marginLeft;
                params.rightMargin = marginRight;
                v.setLayoutParams(params);
            }
        }
    }

    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // Multiplies by the screen density and rounds to the nearest pixel; for example, 3 dp at
        // density 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * (displayMetrics.density));
    }

    public static boolean intentCanBeHandled(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // resolveActivity gives null when no installed activity matches, so callers can check
        // before calling startActivity.
        return intent.resolveActivity(pm) != null;
    }

    /**
     * Joins the values as name=value with no encoding; for example, a and b give a=b.
     */
    public static String getStringFromPair(String name, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("=").append(value);
        return sb.toString();
    }

    /**
     * Adds &listName=item for each entry. Example: name a, value b, listName id and list [1, 2]
     * give a=b&id=1&id=2; an empty list gives just a=b.
     */
    public static String getStringFromPairAndIntList(String name, String value,
                                                     String listName, List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("=").append(value);
        for (int i = 0; i < list.size(); ++i) {
            sb.append("&").append(listName).append("=").append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Moves today by daysFromNow (negative goes back) and formats it year-month-day; the
     * calendar's time zone is set on the shared formatter before each use.
     */
    public static String getDateStringFromDays(int daysFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromNow);
        mDateFormat.setTimeZone(c.getTimeZone());
        return mDateFormat.format(c.getTime());
    }

    /**
     * Works like getDateStringFromDays but gives day and full English month name.
     */
    public static String getDisplayDateStringFromDays(int daysFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromNow);
        mDisplayDateFormat.setTimeZone(c.getTimeZone());
        return mDisplayDateFormat.format(c.getTime());
    }

    /**
     * Only paths starting with a slash get baseUrl put in front; other paths come back unchanged,
     * and null stays null.
     */
    public static String fixRelativeURL(String baseUrl, String path) {
        if (path == null) {
            path = null;
        } else if (path.startsWith("/")) {
            path = baseUrl + path;
        }
        return path;
    }

    /**
     * Zero-based month as Calendar defines it, with January as 0.
     */
    public static int getCurrentMonthNumber() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.MONTH);
    }

    /**
     * Accepts null, Everyday, Every followed by a weekday name, or a month/day/year date; null, an
     * unknown weekday and an unparseable date all give the current month.
     */
    public static int getMonthNumberForDate(String dateStr) {
        int monthNumber;
        // Everyday is tested before the broader Every prefix, since it also starts with Every.
        if (dateStr == null || dateStr.startsWith("Everyday")) {
            monthNumber = getCurrentMonthNumber();
        } else if (dateStr.startsWith("Every")) {

            int dayNumber;
            if (dateStr.endsWith("Monday")) {
                dayNumber = Calendar.MONDAY;
            } else if (dateStr.endsWith("Tuesday")) {
                dayNumber = Calendar.TUESDAY;
            } else if (dateStr.endsWith("Wednesday")) {
                dayNumber = Calendar.WEDNESDAY;
            } else if (dateStr.endsWith("Thursday")) {
                dayNumber = Calendar.THURSDAY;
            } else if (dateStr.endsWith("Friday")) {
                dayNumber = Calendar.FRIDAY;
            } else if (dateStr.endsWith("Saturday")) {
                dayNumber = Calendar.SATURDAY;
            } else if (dateStr.endsWith("Sunday")) {
                dayNumber = Calendar.SUNDAY;
            } else {
                // wrong input
                return getCurrentMonthNumber();
            }
            Calendar c = Calendar.getInstance();

            int weekday = c.get(Calendar.DAY_OF_WEEK);
            // Days ahead to the next such weekday, adding 7 when negative: a Friday today (6) with
            // target Monday (2) gives -4 + 7 = 3. The month is read after adding these days, so it
            // can be next month; the same weekday gives 0, meaning today.
            int diffInDays = dayNumber - weekday;
            if (diffInDays < 0) {
                diffInDays += 7;
            }
            c.add(Calendar.DATE, diffInDays);
            monthNumber = c.get(Calendar.MONTH);
        } else {
            // date
            try {
                Calendar c = Calendar.getInstance();
                // parse(String) only needs a leading part of the text to match MM/dd/yyyy, and
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over.
                Date date = mEventDateFormat.parse(dateStr);
                c.setTime(date);
                monthNumber = c.get(Calendar.MONTH);
            } catch (ParseException e) {
                monthNumber = getCurrentMonthNumber();
            }
        }
        return monthNumber;
    }

    public static String getMonthFromNumber(Context c, int number) {
        // Maps a zero-based Calendar month to its string resource; values outside 0 to 11 give an
        // empty string, and 11 falls through to December.
        return (number >= 0 && number < 12 ? (
                number == Calendar.JANUARY ? c.getResources().getString(R.string.january) :
                        number == Calendar.FEBRUARY ? c.getResources().getString(R.string.february) :
                                number == Calendar.MARCH ? c.getResources().getString(R.string.march) :
                                        number == Calendar.APRIL ? c.getResources().getString(R.string.april) :
                                                number == Calendar.MAY ? c.getResources().getString(R.string.may) :
                                                        number == Calendar.JUNE ? c.getResources().getString(R.string.june) :
                                                                number == Calendar.JULY ? c.getResources().getString(R.string.july) :
                                                                        number == Calendar.AUGUST ? c.getResources().getString(R.string.august) :
                                                                                number == Calendar.SEPTEMBER ? c.getResources().getString(R.string.september) :
                                                                                        number == Calendar.OCTOBER ? c.getResources().getString(R.string.october) :
                                                                                                number == Calendar.NOVEMBER ? c.getResources().getString(R.string.november) :
                                                                                                        c.getResources().getString(R.string.december)) : "");
    }

    public static String getAndroidID(Context context) {
        // Reads the device's ANDROID_ID secure setting.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String idForBeacon(String uuid, String major, String minor) {
        // The key is plain concatenation of the three parts, so null parts become the text null.
        return uuid + major + minor;
    }
}
