/*
 * Converts between Date values and the text forms stored in SQLite, and prepares raw schedule
 * queries. Queries run without letting SQL errors escape. The tag-filter placeholder is rewritten
 * into a WHERE or an AND clause, chosen by scanning the SQL around it. Each formatter is created
 * per call with Locale.US and the default time zone, and parsing tries the formats in a fixed
 * order with leniency off.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SQLite helpers: the text forms SQLite uses for dates ('yyyy-MM-dd'), times ('HH:mm' or
 * 'HH:mm:ss') and datetimes ('yyyy-MM-dd HH:mm:ss'), in local time, and the filling of the
 * ##TAG_FILTER## / ##SORT_ORDER## placeholders of the schedule queries.
 */
public class GCSQLiteUtils {

    private static final String LOG_TAG = "GCSQLiteUtils";

    public static final String TAG_FILTER = "##TAG_FILTER##";
    public static final String SORT_ORDER = "##SORT_ORDER##";

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String SHORT_TIME_FORMAT = "HH:mm";

    /**
     * Runs the query with the values of its ? placeholders; null when there is no database or the
     * query fails.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String query, String... selectionArgs) {
        if (db == null) {
            return null;
        }
        try {
            // An SQLException is logged together with the query and turned into null, so every
            // caller has to check the result for null.
            return db.rawQuery(query, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Query failed: " + query, e);
            return null;
        }
    }

    /**
     * Fills ##TAG_FILTER## with the condition of the tag formatter (nothing when there is no
     * formatter or no tag to filter on), joined with AND when the placeholder follows a WHERE of
     * its own query level and with WHERE otherwise, and ##SORT_ORDER## with sortOrder (nothing
     * when null).
     */
    public static String sqliteRequestsFormat(String request, AbstractScheduleTagFormatter tagFormatter, String sortOrder) {
        return sqliteRequestsFormatWith(request, tagFormatter != null ? tagFormatter.getSqliteCondition() : null, sortOrder);
    }

    /**
     * The same with the tag condition given (nothing to filter when null or empty).
     */
    public static String sqliteRequestsFormatWith(String request, String condition, String sortOrder) {
        String result = request;

        int index = result.indexOf(TAG_FILTER);
        while (index >= 0) {
            String filter = "";
            if (!TextUtils.isEmpty(condition)) {
                // Example: in 'SELECT * FROM t WHERE a = 1 ##TAG_FILTER##' the placeholder becomes
                // 'AND (cond)', while in 'SELECT * FROM t ##TAG_FILTER##' it becomes 'WHERE
                // (cond)'.
                filter = (isInWhereCondition(result, index) ? "AND (" : "WHERE (") + condition + ")";
            }
            result = result.substring(0, index) + filter + result.substring(index + TAG_FILTER.length());
            // The search resumes after the inserted filter, so a condition that itself contains
            // the placeholder text is not rewritten again and the loop always ends.
            index = result.indexOf(TAG_FILTER, index + filter.length());
        }

        // Every occurrence of the sort placeholder gets the same sortOrder text, inserted as
        // given.
        return result.replace(SORT_ORDER, sortOrder != null ? sortOrder : "");
    }

    /**
     * Walks back from index over balanced parentheses, up to the start of the enclosing
     * sub-query: true when a WHERE comes before any FROM.
     */
    private static boolean isInWhereCondition(String request, int index) {
        // depth counts the closing parentheses met while walking left. A group such as 'IN (1, 2)'
        // is therefore skipped whole, and only keywords of the placeholder's own query level
        // count.
        int depth = 0;
        for (int i = index - 1; i >= 0; i--) {
            char c = request.charAt(i);
            if (c == ')') {
                depth++;
            } else if (c == '(') {
                // An opening parenthesis with no matching closing one to its right marks the start
                // of the sub-query that holds the placeholder, so the search stops there and the
                // filter opens its own WHERE.
                if (depth == 0) {
                    return false;
                }
                depth--;
            } else if (depth == 0) {
                // The keyword test runs at every position, so the first keyword met while walking
                // left is the nearest one before the placeholder.
                if (isKeywordAt(request, i, "WHERE")) {
                    return true;
                }
                if (isKeywordAt(request, i, "FROM")) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The placeholders of an IN list of count values: "?,?,?".
     */
    public static String placeholders(int count) {
        // A count of zero or less gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i > 0 ? ",?" : "?");
        }
        return builder.toString();
    }

    private static boolean isKeywordAt(String text, int start, String keyword) {
        int end = start + keyword.length();
        // Matching ignores case and requires a word boundary on both sides, so names such as
        // 'wherever' or 'from_date' are not taken for keywords.
        return text.regionMatches(true, start, keyword, 0, keyword.length())
                && (start == 0 || !Character.isLetterOrDigit(text.charAt(start - 1)) && text.charAt(start - 1) != '_')
                && (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)) && text.charAt(end) != '_');
    }

    public static String sqliteDateString(Date date) {
        // Locale.US keeps the digits ASCII whatever the device language; the day is taken in the
        // default time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String sqliteDatetimeString(Date date) {
        return new SimpleDateFormat(DATETIME_FORMAT, Locale.US).format(date);
    }

    /**
     * 'yyyy-MM-dd' (any time part after it is ignored) to the local midnight of that day; null for
     * null, empty or unreadable text.
     */
    public static Date dateFromSQLiteDate(String date) {
        return parse(date, DATE_FORMAT);
    }

    /**
     * 'yyyy-MM-dd HH:mm:ss', 'yyyy-MM-dd HH:mm' or 'yyyy-MM-dd' (midnight) to a local date and
     * time; null for null, empty or unreadable text.
     */
    public static Date datetimeFromSQLiteDate(String datetime) {
        return parse(datetime, DATETIME_FORMAT, SHORT_DATETIME_FORMAT, DATE_FORMAT);
    }

    /**
     * 'HH:mm:ss' or 'HH:mm' to that time of 1 January 1970, local time; null for null, empty or
     * unreadable text.
     */
    public static Date timeFromSQLiteDate(String time) {
        return parse(time, TIME_FORMAT, SHORT_TIME_FORMAT);
    }

    /**
     * The text read with the first of the formats that fits; null when none does.
     */
    private static Date parse(String text, String... formats) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // The order of the formats matters. parse stops at the end of the pattern and ignores any
        // text left over, so the longer pattern must come first; with 'HH:mm' first, '21:30:15'
        // would be read as 21:30 and lose its seconds.
        for (String format : formats) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as '25:00' instead of rolling
            // them over into the next day.
            parser.setLenient(false);
            try {
                return parser.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
