/*
 * Static helpers that parse and format dates with the English locale, and classify a path as
 * picture or video by its suffix, ignoring case.
 */
package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Parses the start of the text; null when it does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Non-lenient parsing rejects out-of-range fields, such as minute 75, instead of rolling
        // them over.
        format.setLenient(false);
        try {
            // parse(String) reads from the start and ignores trailing text. For example, "12:30
            // pm" with pattern "HH:mm" gives 12:30.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static boolean isPicture(String path) {
        String lower = path.toLowerCase(Locale.ENGLISH);
        // Only these three suffixes count as pictures.
        return lower.endsWith(".jpeg") || lower.endsWith(".jpg") || lower.endsWith(".png");
    }

    public static boolean isVideo(String path) {
        return path.toLowerCase(Locale.ENGLISH).endsWith(".mp4");
    }
}
